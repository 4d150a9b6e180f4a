/*
 * Runs the main screen: it shows the VPN ID, server and shield setting loaded from the private
 * "LSprefs" store, and the status image toggles the connection. The settings image opens Settings
 * for a result that replaces these values. Connecting checks the fields, gets VPN consent through
 * VpnService.prepare, and then the PREPARE result shows the log window and starts a worker thread.
 * The worker writes the assets through SurfApp, imports the config, fills and checks the profile,
 * and starts the service. onDestroy writes the values back.
 */
package com.minetor.openvpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class LaunchVpn extends Activity 
{
	private SharedPreferences mPrefs;
	private String password, servername, username;
	private ImageView settings, status;
	private TextView vpnid, server, photoshield, connect_status;
	private boolean shield,isPreserve;
	private VpnProfile mSelectedProfile;
	private SurfApp myapp;

	public static final String EXTRA_HIDELOG = "com.minetor.openvpn.showNoLogWindow";
	static final String EXTRA_KEY = "com.minetor.openvpn.shortcutProfileUUID";
	static final String EXTRA_NAME = "com.minetor.openvpn.shortcutProfileName";

	/**
	 * Request codes that onActivityResult uses to tell a Settings result from a VPN-consent
	 * result.
	 */
	private final int SETTINGS = 1;
	private final int PREPARE = 2;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		settings = (ImageView) findViewById(R.id.settings);
		status = (ImageView) findViewById(R.id.status);
		vpnid = (TextView) findViewById(R.id.vpnid);
		server = (TextView) findViewById(R.id.server);
		photoshield = (TextView) findViewById(R.id.photoshield);
		connect_status = (TextView) findViewById(R.id.connect_status);

		mPrefs= getSharedPreferences("LSprefs", MODE_PRIVATE);
		username = mPrefs.getString("username", null);
		password = mPrefs.getString("password", null);
		servername = mPrefs.getString("servername",null);
		shield = mPrefs.getBoolean("shield", false);
		isPreserve= mPrefs.getBoolean("preserve",false);
		
		myapp = (SurfApp) getApplication();

		clickHandlers();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Values are saved only when all three strings are non-empty; the shield flag is written
		// along with them.
		if (!TextUtils.isEmpty(username) && (!TextUtils.isEmpty(password)) && !TextUtils.isEmpty(servername)) {
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("username", username);
			editor.putString("password", password);
			editor.putString("servername", servername);
			editor.putBoolean("shield", shield);
			editor.commit();
		}
	}

	private void clickHandlers() {
		
		settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Settings opens only while some network reports CONNECTED; otherwise only a toast
				// is shown.
				if (!isNetworkAvailable()) 
					Toast.makeText(LaunchVpn.this, "Please enable network connection!", Toast.LENGTH_LONG).show();
				else {				
					Intent stts = new Intent(LaunchVpn.this, Settings.class);
					Bundle extras = new Bundle();
					extras.putBoolean("shield", shield);
					extras.putBoolean("preserve", isPreserve);
					// Null fields are left out of the bundle, so Settings sees no key rather than
					// a null value.
					if (username != null)
						extras.putString("username", username);
					if (password != null)
						extras.putString("password", password);
					if (servername != null)
						extras.putString("servername", servername);
					Log.w("Launch", "account " + username);
					stts.putExtras(extras);
					startActivityForResult(stts,SETTINGS);
				}
			}
		});
		
		// Fills the labels from the values read in onCreate before the status listener is
		// attached.
		setData();
		
		status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Whether this tap connects or disconnects depends on SurfApp's connection state
				// at the moment of the tap.
				if (myapp.isConnected())
					disconnect();
				else connect();
				
			}
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
		// Cancelled results are ignored, so Settings values stay unchanged and no VPN start
		// happens.
		if (resultCode == Activity.RESULT_OK)
		switch (requestCode){
		case SETTINGS: 				
				// All five fields are replaced from the returned extras; a missing string key
				// becomes null and a missing flag becomes false.
				Bundle extras = data.getExtras();
				username = extras.getString("username");
				password = extras.getString("password");
				servername = extras.getString("servername");
				shield = extras.getBoolean("shield", false);
				isPreserve= extras.getBoolean("preserve",false);
				setData();
				break;
		// Reached either from the consent dialog or by the direct call in connect(), where data is
		// null; this branch does not read data.
		case PREPARE: {
			    showLogWindow();
				new startOpenVpnThread().start();

				break;
			}
			
		}
	}
	
	private void connect(){
		if (!isNetworkAvailable()) 
			Toast.makeText(this, "Please enable network connection!", Toast.LENGTH_LONG).show();
		else if (TextUtils.isEmpty(username)){
			Toast.makeText(this, "Please set VPN ID in Settings!", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(password)){
			Toast.makeText(this, "Please set Activation code in Settings!", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(servername)){
			Toast.makeText(this, "Please set Activation code in Settings!", Toast.LENGTH_SHORT).show();
		}
		else{				
			// prepare returns null once the app already has VPN permission, which skips the
			// consent dialog.
			Intent intent = VpnService.prepare(this);
			if (intent != null) 
				startActivityForResult(intent, PREPARE);
			else
				onActivityResult(PREPARE, Activity.RESULT_OK, null);
				
		}
	}
	
	private void disconnect(){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor prefsedit = prefs.edit();
    	// Clears the onBootProfile entry in the default preferences, which are separate from
    	// LSprefs.
    	prefsedit.putString("onBootProfile", null);

    	prefsedit.apply();
    	OpenVpnManagementThread.stopOpenVPN();
    
		// The labels switch to "disconnected" only if SurfApp already reports that state right
		// after the stop call; otherwise they stay unchanged.
		if (!myapp.isConnected()){
    		connect_status.setText("disconnected");
    		status.setImageResource(R.drawable.connect);
    		connect_status.setTextColor(getResources().getColor(R.color.red));
    	}
	}
	
	/**
	 * Refreshes the ID, server, connection-state text, colour, toggle icon and shield ON/OFF from
	 * the current fields.
	 */
	private void setData(){
		
		vpnid.setText(username);
		server.setText(servername);
		if (myapp.isConnected()){
    		connect_status.setText("connected");
    		connect_status.setTextColor(getResources().getColor(R.color.green));
    		status.setImageResource(R.drawable.disconnect);
    	}
    	else{
    		connect_status.setText("disconnected");
    		connect_status.setTextColor(getResources().getColor(R.color.red));
    		status.setImageResource(R.drawable.connect);
    	}
		
		if (shield){
			photoshield.setText("ON");
		}
		else{
			photoshield.setText("OFF");
		}
		
	}
	
	private void showLogWindow() {
		Intent startLW = new Intent(getBaseContext(), LogWindow.class);
	    // REORDER_TO_FRONT brings an existing LogWindow to the front instead of stacking a new
	    // one.
	    startLW.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(startLW);
	}
	
	/**
	 * Does the asset writing, config import and profile setup away from the UI thread.
	 */
	private class startOpenVpnThread extends Thread {

		@Override
		public void run() {
			if (writeAssets()) {
				startOpenVpn();
			}
		}

		void startOpenVpn() {
			OpenVPN.logMessage(0, "", getString(R.string.building_configration));
			// importConfig returns null on success; otherwise its text is logged and the activity
			// finishes without starting the service.
			String errlog = myapp.importConfig();
			if (errlog != null) {
				OpenVPN.logMessage(3, "importConfig", errlog);
			} else {
				mSelectedProfile = myapp.getProfile();
				// The imported profile gets this fixed name plus the server and credentials from
				// this screen before it is validated.
				mSelectedProfile.mName = "minetor";
				mSelectedProfile.mServerName = servername;
				Log.w("Launch", "mServerName = " + mSelectedProfile.mServerName);
				mSelectedProfile.mUsername = username;
				mSelectedProfile.mPassword = password;
				// checkProfile returns a string resource id; any value other than no_error_found
				// shows the dialog, and the return skips finish() until OK is pressed.
				int vpnok = mSelectedProfile.checkProfile(LaunchVpn.this);
				if (vpnok != R.string.no_error_found) {
					showConfigErrorDialog(vpnok);
					return;
				}
				Intent startVPN = mSelectedProfile.prepareIntent(getBaseContext());
				if (startVPN != null) {
					// The service is started only when prepareIntent returns an intent; the
					// activity finishes either way.
					startService(startVPN);
					
				}
			}
			finish();
		}
		
		private boolean writeAssets() {
			boolean ok=false;
			// Writes assets 1 to 5 in order, stops at the first failure and returns false in that
			// case.
			for (int i = 0; i < 5; i++) {
				if (myapp.writeAssets(i+1)) {
					ok=true;
				}else {
					ok =false;
				}
				if (!ok) {
					OpenVPN.logMessage(0, "", "Error writing minivpn binary");
					break;
				}
			}
			return ok;
		}

		private void showConfigErrorDialog(final int vpnok) {
			// This runs on the worker thread; a dialog needs the UI thread's looper.
			runOnUiThread(new Runnable() { public void run() {
			AlertDialog.Builder d = new AlertDialog.Builder(LaunchVpn.this);

			d.setTitle(R.string.config_error_found);
			d.setMessage(vpnok);
			d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 
					finish();
				}
			});
			d.show();
			}});
		}

	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED, and false if the service or its list
	 * is null.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
