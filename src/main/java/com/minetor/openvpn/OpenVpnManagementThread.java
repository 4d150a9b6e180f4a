package com.minetor.openvpn;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * Talks to a running engine over its management interface: answers its password request with the
 * profile's account, follows its state into the profile's mConnected and hands its log on.
 */
public class OpenVpnManagementThread extends Thread {
	private static final Vector<OpenVpnManagementThread> active = new Vector<OpenVpnManagementThread>();
	private final VpnProfile mProfile;
	private final Context mContext;
	private OutputStream mOut;

	public OpenVpnManagementThread(VpnProfile profile, Context context) {
		mProfile = profile;
		mContext = context;
	}

	@Override
	public void run() {
		Socket socket = null;
		// The engine opens its management port shortly after it starts.
		for (int i = 0; socket == null; i++) {
			try {
				socket = new Socket("127.0.0.1", mProfile.mManagementPort);
			} catch (IOException e) {
				if (i == 100) {
					OpenVPN.logMessage(3, "", "Can't reach the engine's management interface: " + e.getLocalizedMessage());
					return;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					return;
				}
			}
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			mOut = socket.getOutputStream();
			active.add(this);
			managementCommand("state on");
			managementCommand("log on");
			String line;
			while ((line = in.readLine()) != null)
				processLine(line);
			socket.close();
		} catch (IOException e) {
		}
		// The engine has ended.
		active.remove(this);
		mProfile.mConnected = false;
	}

	private void processLine(String line) {
		if (line.startsWith(">STATE:")) {
			String[] parts = line.split(",");
			mProfile.mConnected = parts.length > 1 && parts[1].equals("CONNECTED");
		} else if (line.startsWith(">LOG:")) {
			String[] parts = line.split(",", 3);
			OpenVPN.logMessage(0, "P:", parts[parts.length - 1]);
		} else if (line.startsWith(">PASSWORD:Need 'Auth'")) {
			managementCommand("username \"Auth\" " + quote(mProfile.mUsername));
			managementCommand("password \"Auth\" " + quote(mProfile.mPassword));
		} else if (line.startsWith(">PASSWORD:Verification Failed")) {
			Intent warn = new Intent(mContext, InfoDialog.class);
			warn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			warn.putExtra("warning", "The server refused the VPN ID or the activation code. Please check them in Settings.");
			mContext.startActivity(warn);
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private synchronized void managementCommand(String cmd) {
		try {
			mOut.write((cmd + "\n").getBytes("UTF-8"));
			mOut.flush();
		} catch (IOException e) {
			OpenVPN.logMessage(3, "", "Management command failed: " + cmd.split(" ")[0]);
		}
	}

	/**
	 * Asks every running engine to stop; their profiles show disconnected when this returns.
	 */
	public static void stopOpenVPN() {
		for (OpenVpnManagementThread mt : active.toArray(new OpenVpnManagementThread[0])) {
			mt.managementCommand("signal SIGINT");
			mt.mProfile.mConnected = false;
		}
	}
}
