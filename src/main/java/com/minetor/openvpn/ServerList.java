/*
 * Shows a list of servers from the application's shared server list and returns the one the user
 * picks to the calling activity. Only servers whose enable flag equals the "shield" extra are
 * shown. If the application has no list yet, a background thread builds it, and the adapter is
 * then attached on the UI thread through the handler. A row click returns RESULT_OK with "server"
 * and "enable" extras, and the back key returns RESULT_CANCELED.
 */
package com.minetor.openvpn;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.spongycastle.util.SurfsafeServer;

public class ServerList extends ListActivity{

	private ServerAdapter adapter = null;
	private SurfsafeServer[] surfsafeservers;
	private List<SurfsafeServer> source;
	private boolean shield;
	private SurfApp myapp;
	/**
	 * Dialog id for which onCreateDialog builds a spinner progress dialog.
	 */
	private final int DIALOG_PROGRESS_ID = 0;
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// filterServers keeps only servers whose isEnable() equals this flag.
		shield = getIntent().getBooleanExtra("shield", false);
		myapp = (SurfApp) getApplication();
		source = myapp.getSurfsafeServers();
		if (source != null)
		{
			filterServers();
			adapter = new ServerAdapter(this,surfsafeservers);
			setListAdapter(adapter);
		} else
		{
			// Load the server list off the UI thread, then attach the adapter on it
			Thread th = new Thread(new Runnable()
			{

				// Runs off the UI thread; if initSurfsafeServers leaves the list null, no adapter
				// is set and the list stays empty.
				public void run() {
					myapp.initSurfsafeServers();
					source = myapp.getSurfsafeServers();
					if (source != null)
					{
						filterServers();
						adapter = new ServerAdapter(ServerList.this,surfsafeservers);
						// setListAdapter touches views, so it is posted to the handler, which was
						// created on the UI thread during field initialisation.
						handler.post(new Runnable()
						{

							public void run() {
								setListAdapter(adapter);
							}
						});

					}

				}
			});
			th.start();
		}	
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// A cancelled result carries no extras, and Settings only reads extras on RESULT_OK.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{      
			Intent returnIntent = new Intent();           
			setResult(RESULT_CANCELED, returnIntent);        
			finish();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter is null until the list has loaded, so clicks before then return nothing.
		if (adapter != null)
		{
			SurfsafeServer tmp = adapter.getItem(position);
			Intent returnIntent = new Intent();
			// Settings reads back these two keys, "server" and "enable".
			returnIntent.putExtra("server", tmp.getServer());
			returnIntent.putExtra("enable", tmp.isEnable());
			setResult(RESULT_OK,returnIntent);
			finish();
		}
	}



	@Override
	public Dialog onCreateDialog(int id) {
		ProgressDialog progDialog;
		switch (id)
		{
		case DIALOG_PROGRESS_ID:
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Loading list of servers");
			return progDialog;
		default:
			return null;
		}
	}
	
	/**
	 * Fills surfsafeservers from source, keeping order; for example, with shield true and flags
	 * [true, false, true], it gives an array of two.
	 */
	private void filterServers()
	{
		List<SurfsafeServer> tmp = new LinkedList<SurfsafeServer>();
		int size = 0;
		Iterator<SurfsafeServer> it = source.iterator();
		while (it.hasNext())
		{
			SurfsafeServer ss = it.next();
			if (ss.isEnable() == shield){
				tmp.add(ss);
				size++;
			}
		}
		// Because size was counted during the scan, the array has the exact length and toArray
		// fills it in place.
		surfsafeservers = new SurfsafeServer[size];
		tmp.toArray(surfsafeservers);
	}

  
}
