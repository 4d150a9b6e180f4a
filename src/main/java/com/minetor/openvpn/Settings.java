/*
 * Lets the user edit a VPN ID, an activation code, a server, and the shield and preserve flags.
 * Starting values come from intent extras and are shown in onResume. The server is chosen by
 * starting ServerList for a result with the current shield flag, and that result replaces
 * servername and shield. Save checks the fields, writes them to the "LSprefs" preferences and,
 * unless started with "configure", returns them as RESULT_OK extras. While preserve is checked,
 * the shield toggle and the server picker do nothing.
 */
package com.minetor.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Settings extends Activity{
	private ImageView cancel_iv;
	private ImageView save_iv;
	private ImageView shield_iv;
	private LinearLayout bar1;
	private EditText vpnid_et;
	private LinearLayout bar2;
	private LinearLayout bar4;
	private EditText activation_et;
	private TextView server_tv;
	private CheckBox preserve;
	/**
	 * Paired with servername: flipping shield clears servername, because ServerList filters
	 * servers by this flag.
	 */
	private boolean shield;
	/**
	 * While true, the shield toggle and the server picker (bar4) ignore clicks.
	 */
	private boolean isPreserve;
	private String servername;
	private String username;
	private String password;
	/**
	 * When true, save and cancel finish without setting any result.
	 */
	private boolean isConfigure;

	/**
	 * Request code used to start ServerList and matched in onActivityResult.
	 */
	final private int SERVERLIST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		isConfigure = getIntent().getBooleanExtra("configure", false);
		
		Bundle extras = getIntent().getExtras();
		username = extras.getString("username");
		password = extras.getString("password");

		Log.w("Setting", "account "+username);
		
		servername = extras.getString("servername");
		isPreserve = extras.getBoolean("preserve", false);
		shield = extras.getBoolean("shield", false);

		
		cancel_iv = (ImageView)findViewById(R.id.cancel);
		save_iv = (ImageView)findViewById(R.id.save);
		shield_iv = (ImageView)findViewById(R.id.shield);
		bar1 = (LinearLayout)findViewById(R.id.bar1);
		vpnid_et = (EditText)bar1.findViewById(R.id.vpnid);
		bar2 = (LinearLayout)findViewById(R.id.bar2);
		bar4 = (LinearLayout)findViewById(R.id.bar4);
		activation_et = (EditText)bar2.findViewById(R.id.activation);
		preserve = (CheckBox)findViewById(R.id.preserve);
		server_tv = (TextView)findViewById(R.id.server);

		inputHandlers();
		clickHandlers();
	}

	@Override
	public void onResume()
	{
		// Views are refilled from the fields on every resume, so values changed in
		// onActivityResult, which Android calls before onResume, appear on screen.
		super.onResume();
		if (username != null)
			vpnid_et.setText(username);
		if (password != null)
			activation_et.setText(password);
		if (servername != null)
			server_tv.setText(servername);
		if (shield)
		{
			shield_iv.setImageResource(R.drawable.on);
		}
		else
		{
			shield_iv.setImageResource(R.drawable.off);
		}
		if (isPreserve)
		{
			preserve.setChecked(true);
		}
		else
		{
			preserve.setChecked(false);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled ServerList leaves servername and shield unchanged.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case SERVERLIST:
				servername = data.getStringExtra("server");
				// This matches the current shield, since ServerList only offered servers whose
				// flag equals it.
				shield = data.getBooleanExtra("enable", false);
				server_tv.setText(servername);
				break;
			}
		}
	}

	private void clickHandlers()
	{
		preserve.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (((CheckBox)v).isChecked())
					isPreserve = true;
				else
					isPreserve = false;
			}
		});

		save_iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// saveProfile first reloads username, password and servername from the views. The
				// length check then uses the trimmed ID: "abcdefgh" (8 chars) is rejected with a
				// toast, while "abcdefg" is saved.
				if (saveProfile())
				{
					if (username!= null && username.length() > 7) {
						Toast.makeText(Settings.this, "too many characters for VPN ID!", Toast.LENGTH_SHORT).show();
					} else {
						SharedPreferences mPrefs  = getSharedPreferences("LSprefs",Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor =mPrefs.edit();
						editor.putBoolean("preserve", isPreserve);
						editor.putString("username", username);
						editor.putString("password", password);
						editor.putString("servername", servername);
						editor.putBoolean("shield", shield);
						// commit writes synchronously before finish.
						editor.commit();

						// In configure mode nothing is returned; the saved preferences are the
						// only output.
						if(!isConfigure)
						{
							Intent conn = new Intent();
							Bundle extras = new Bundle();
							extras.putBoolean("shield", shield);
							extras.putBoolean("preserve",isPreserve);
							extras.putString("username", username);
							extras.putString("password", password);
							extras.putString("servername", servername);
							conn.putExtras(extras);
							setResult(RESULT_OK, conn);
						}
						finish();
					}
				} else { 
					Toast.makeText(Settings.this, "Please enter VPN ID and Activation code!",Toast.LENGTH_SHORT).show(); }
			}
		});
		cancel_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!isConfigure)
				{
					Intent conn = new Intent();
					setResult(RESULT_CANCELED, conn);
				}
				finish();
			}
		});

		shield_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggling is locked while preserve is checked.
				if (!isPreserve)
				{
					if (shield)
					{
						((ImageView) v).setImageResource(R.drawable.off);
						shield = false;
					}
					else
					{
						((ImageView) v).setImageResource(R.drawable.on);
						shield = true;
					}
					// Clearing the server forces a new pick that matches the new shield value;
					// until then saveProfile fails on the empty server name.
					server_tv.setText(null);
					servername = null;
				}
			}
		});		

	}

	private boolean saveProfile()
	{
		// Only the ID is trimmed, so an activation code made of spaces still counts as non-empty.
		username = vpnid_et.getText().toString().trim();
		password = activation_et.getText().toString();
		servername = server_tv.getText().toString();
		return (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(servername));
	}

	private void inputHandlers()
	{
		// This runs in onCreate before onResume fills the views, so it only sees the layout's
		// default text, and only non-empty defaults override the extras.
		String vpnid_str = vpnid_et.getText().toString();
		String activation = activation_et.getText().toString();
		String tunserver = server_tv.getText().toString();
		if (!TextUtils.isEmpty(vpnid_str))
			username = vpnid_str;
		if (!TextUtils.isEmpty(activation))
			password = activation;
		if (!TextUtils.isEmpty(tunserver))
			servername = tunserver;

		bar1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vpnid_et.requestFocus();
			}
		});
		bar2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activation_et.requestFocus();
			}
		});

		bar4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isPreserve)
				{
					// Typed text is captured before leaving, so onResume can restore it on return.
					username = vpnid_et.getText().toString().trim();
					password = activation_et.getText().toString();
					Intent svlist = new Intent(Settings.this, ServerList.class);
					svlist.putExtra("shield", shield);

					startActivityForResult(svlist, SERVERLIST);
				}
			}
		});
	}
}
