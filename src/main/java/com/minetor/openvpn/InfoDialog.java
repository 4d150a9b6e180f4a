/*
 * Shows the text passed in the launching intent's "warning" extra in the infodialog text view of
 * its layout.
 */
package com.minetor.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class InfoDialog extends Activity
{
	private String warning;
	private TextView txt;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infodialog);

		Intent intent = getIntent();
		warning = intent.getStringExtra("warning");

		txt = (TextView) findViewById(R.id.infodialog);
		txt.setText(warning);
	}
}
