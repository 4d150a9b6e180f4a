package com.minetor.openvpn;

import android.content.Intent;
import android.net.VpnService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the engine with the command line of the starting Intent, logs its output and its exit, and
 * drives it through a management thread for the profile that SurfApp holds.
 */
public class OpenVpnService extends VpnService {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String[] argv = intent.getStringArrayExtra(VpnProfile.EXTRA_ARGV);
		VpnProfile profile = ((SurfApp) getApplication()).getProfile();
		new Thread(new Runnable() {
			public void run() {
				try {
					Process engine = new ProcessBuilder(argv).redirectErrorStream(true).start();
					BufferedReader out = new BufferedReader(new InputStreamReader(engine.getInputStream()));
					String line;
					while ((line = out.readLine()) != null)
						OpenVPN.logMessage(0, "P:", line);
					OpenVPN.logMessage(0, "", "Process exited with exit value " + engine.waitFor());
				} catch (IOException e) {
					OpenVPN.logMessage(3, "", "Error starting the engine: " + e.getLocalizedMessage());
				} catch (InterruptedException e) {
				}
			}
		}).start();
		new OpenVpnManagementThread(profile, this).start();
		return START_NOT_STICKY;
	}
}
