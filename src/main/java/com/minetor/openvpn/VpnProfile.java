package com.minetor.openvpn;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;

/**
 * A connection profile as imported from an OpenVPN config, and the engine config written from it.
 * File fields hold a file name or, once embedded, "[[INLINE]]" and the file's content.
 */
public class VpnProfile {
	public static final String EXTRA_ARGV = "com.minetor.openvpn.ARGV";

	public String mName;
	public String mServerName;
	public String mServerPort = "1194";
	public String mProto;
	public String mUsername;
	public String mPassword;
	public boolean mAuthUserPass = false;
	public boolean mExpectTLSCert = false;
	public String mCaFilename;
	public String mClientCertFilename;
	public String mClientKeyFilename;
	public String mTLSAuthFilename;
	public String mTLSAuthDirection;
	public int mManagementPort;
	public volatile boolean mConnected = false;

	/**
	 * Returns R.string.no_error_found, or the string id of the first error.
	 */
	public int checkProfile(Context context) {
		if (mAuthUserPass && TextUtils.isEmpty(mUsername))
			return R.string.error_empty_username;
		return R.string.no_error_found;
	}

	/**
	 * Writes the engine config into the cache folder and returns the Intent that starts the engine
	 * service with the engine's command line; null when the config cannot be written.
	 */
	public Intent prepareIntent(Context context) {
		File conf = new File(context.getCacheDir(), mName + ".conf");
		try {
			ServerSocket free = new ServerSocket(0);
			mManagementPort = free.getLocalPort();
			free.close();
			FileWriter cfg = new FileWriter(conf);
			cfg.write(getConfigFile());
			cfg.close();
		} catch (IOException e) {
			OpenVPN.logMessage(3, "", "Error writing config file: " + e.getLocalizedMessage());
			return null;
		}
		String[] argv = { new File(context.getCacheDir(), SurfApp.MINIVPN).getPath(), "--config", conf.getPath() };
		return new Intent(context, OpenVpnService.class).putExtra(EXTRA_ARGV, argv);
	}

	private String getConfigFile() {
		String cfg = "client\ndev tun\nnobind\n";
		if (mProto != null)
			cfg += "proto " + mProto + "\n";
		cfg += "remote " + mServerName + " " + mServerPort + "\n";
		if (mExpectTLSCert)
			cfg += "remote-cert-tls server\n";
		// The engine asks for the credentials over the management interface.
		if (mAuthUserPass)
			cfg += "auth-user-pass\nmanagement-query-passwords\n";
		cfg += "management 127.0.0.1 " + mManagementPort + "\n";
		cfg += inline("ca", mCaFilename) + inline("cert", mClientCertFilename) + inline("key", mClientKeyFilename);
		cfg += inline("tls-auth", mTLSAuthFilename);
		if (mTLSAuthFilename != null && mTLSAuthDirection != null)
			cfg += "key-direction " + mTLSAuthDirection + "\n";
		return cfg;
	}

	// SurfApp has embedded every file that the profile names, so a file is null or inline.
	private static String inline(String tag, String data) {
		if (data == null)
			return "";
		return "<" + tag + ">\n" + data.replace("[[INLINE]]", "").trim() + "\n</" + tag + ">\n";
	}
}
