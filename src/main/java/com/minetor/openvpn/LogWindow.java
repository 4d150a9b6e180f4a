package com.minetor.openvpn;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

/**
 * Shows the log; lines logged while it is open are added as they come.
 */
public class LogWindow extends ListActivity implements OpenVPN.LogListener {
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logwindow);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		adapter.addAll(OpenVPN.addLogListener(this));
		setListAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		OpenVPN.removeLogListener(this);
		super.onDestroy();
	}

	// Lines come from any thread; the list is changed on the UI thread only.
	@Override
	public void newLog(final String logmessage) {
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.add(logmessage);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.logmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.clearlog) {
			OpenVPN.clearLog();
			adapter.clear();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
