/*
 * Holds application-wide state: bundled assets copied into the cache directory, the imported VPN
 * profile and the server list. importConfig copies the config asset through writeAssets(5) when
 * needed, reads it through the content resolver, and parses it with ConfigParser. embedFiles then
 * runs each file reference in the profile through EmbedFile. ServerList reads getSurfsafeServers
 * and calls initSurfsafeServers first when the list is null.
 */
package com.minetor.openvpn;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.spongycastle.util.ConfigParser;
import org.spongycastle.util.EmbedFile;
import org.spongycastle.util.ServersXML;
import org.spongycastle.util.SurfsafeServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SurfApp extends Application{

	/**
	 * Profile from the last successful doImport; while it is null, isConnected returns false.
	 */
	private VpnProfile mResult;
	private List<String> mPathsegments;
	private String configFile;
	private List<SurfsafeServer> surfsafeservers;
	public boolean isRECONNECT = false;
	public static String MINIVPN = "miniopenvpn";
	public static String CACRT = "ca.crt";
	public static String CLIENTCRT="client.crt";
	public static String CLIENTKEY = "client.key";
	public static String OVPN = "android.ovpn";
	
	public void onCreate()
	{
		super.onCreate();
		configFile = null;
		surfsafeservers = null;
	}
	
	public boolean isConnected()
	{
		return ((mResult == null) ? false : mResult.mConnected);
	}
	
	/**
	 * Types 1 to 5 select MINIVPN, CACRT, CLIENTCRT, CLIENTKEY and OVPN. An existing cache file is
	 * reused as is, but type 1 only if it is also executable. Otherwise the file is copied from
	 * assets, and true means the file is ready.
	 */
	public boolean writeAssets(int type)
	{
		String filename = null;
		switch (type)
		{
			case 1:
				filename = MINIVPN;
				break;
			case 2:
				filename = CACRT;
				break;
			case 3:
				filename = CLIENTCRT;
				break;
			case 4:
				filename = CLIENTKEY;
				break;
			case 5:
				filename = OVPN;
				break;
		}
		File fileobject = new File(this.getCacheDir(), filename);
		boolean result;
		if((type == 1) && (fileobject.exists()) && (fileobject.canExecute()))
			result = true;
		else if((type > 1) && (type <= 5) && (fileobject.exists()))
			result = true;
		else
		{
			IOException error = null;
			IOException abiError = null;
			boolean havefile = true;
			InputStream assetStream = null;
			if (type == 1)
			{
				try
				{
					// The asset name carries the device ABI, e.g. "minivpn.x86"; if that asset is
					// missing, the secondary ABI is tried.
					assetStream = getAssets().open("minivpn."+Build.CPU_ABI);
				}catch (IOException e)
				{
					abiError = e;
					havefile = false;
					try {
						assetStream = getAssets().open("minivpn."+Build.CPU_ABI2);
						havefile = true;
					} catch (IOException e1) {
						error = e1;
					}
				}
			} else {
				try{
					assetStream = getAssets().open(filename);
				}catch(IOException e)
				{
					error = e;
					havefile = false;
				}
			}
		
			if (!havefile)
			{
				if (abiError != null)
					OpenVPN.logMessage(0, "", abiError.getLocalizedMessage());
				OpenVPN.logMessage(0, "", error.getLocalizedMessage());
				error.printStackTrace();
				result = false;
			}
			else
			{
				try{
					FileOutputStream outputStream = new FileOutputStream(fileobject);
					// Copies in 4096-byte chunks until read returns no more bytes.
					byte[] buf = new byte[4096];
					int len = assetStream.read(buf);
					while(len > 0)
					{
						outputStream.write(buf, 0, len);
						len = assetStream.read(buf);
					}
					outputStream.close();
					assetStream.close();
					// The binary must be executable; if setting the bit fails, the copied file
					// stays but false is returned.
					if((type == 1) && (!fileobject.setExecutable(true)))
					{
						return false;
					}else if (type == 5){
						// Remembering the path lets importConfig skip the copy next time.
						configFile = fileobject.getAbsolutePath();
					}
					Log.w("SurfApp", fileobject.getAbsolutePath());
					result = true;
				}catch(IOException e)
				{
					// A partial copy would pass the exists() check next time.
					fileobject.delete();
					if (abiError != null)
						OpenVPN.logMessage(0, "", abiError.getLocalizedMessage());
					OpenVPN.logMessage(0, "", e.getLocalizedMessage());
					e.printStackTrace();
					result = false;
				}
			}	
		}
		return result;
	}
	
	public VpnProfile getProfile()
	{
		return mResult;
	}
	
	/**
	 * Returns null on success or an error message. An I/O failure while opening or reading leaves
	 * the "can't init stream" message.
	 */
	public String importConfig()
	{
		String mProfileName = null;
		String result;
		InputStream is;
		if (configFile == null)
		{
			if(!writeAssets(5))// write config file in assets to cache Dir
				return "There's no config file in cache directory";
			// Set here as well because writeAssets(5) only records configFile after a fresh copy,
			// not when the file already existed.
			configFile = this.getCacheDir().getAbsolutePath()+"/"+OVPN;
		}
		
		Uri data = new Uri.Builder().path(configFile).scheme("file").build();
			
		if (data == null)
		{
			result = "Can't get Uri from config file";
		} else {
			ContentResolver cr = this.getContentResolver();

			result = "can't init stream to do import";
			try{
				mProfileName = data.getLastPathSegment();
				if(mProfileName != null)
				{
					// For example, "android.ovpn" becomes "android".
					mProfileName = mProfileName.replace(".ovpn", "").replace(".conf", "");
				}

				is = cr.openInputStream(data);
				// Saved for embedFiles, which builds its EmbedFile from these segments.
				mPathsegments = data.getPathSegments();
				result = doImport(is);
				is.close();
			}catch(FileNotFoundException e){}
			catch(IOException e){}

		}
		

		return result;
	}
	
	/**
	 * Builds the list once. If the XML gives zero hosts, the field stays null so a later call
	 * tries again.
	 */
	public void initSurfsafeServers()
	{
		if (surfsafeservers == null)
		{
			ServersXML serversxml = new ServersXML();
			NodeList nodes = serversxml.getHostList();
			List<SurfsafeServer> list = new LinkedList<SurfsafeServer>();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Element e = (Element)nodes.item(i);
				String hostname = serversxml.getAttribute(e, "hostname");
				String location = serversxml.getAttribute(e, "location");
				String enable = serversxml.getAttribute(e, "photoshield_enabled");
				list.add( new SurfsafeServer(hostname, location, enable));
			}
			if (list.size() == 0)
				return;
	
			surfsafeservers = list;
		}
	}
	
	public List<SurfsafeServer> getSurfsafeServers()
	{
		return surfsafeservers;
	}
	
	/**
	 * mResult is replaced before embedFiles runs; a parse or I/O error keeps the error message as
	 * the result.
	 */
	private String doImport(InputStream is)
	{
		ConfigParser cp = new ConfigParser();
		String result = "Error parsing config file";
		try{
			cp.parseConfig(is);
			mResult= cp.convertProfile(); // Import and/or convert

			embedFiles();

			result=null;
		} catch(IOException e)
		{

		}catch(ConfigParser.ConfigParseError e)
		{

		}
		return result;
	}
	
	private void embedFiles()
	{
		// Each referenced filename in the profile is replaced by whatever EmbedFile.embed returns
		// for it.
		EmbedFile ef = new EmbedFile(mPathsegments);
		mResult.mCaFilename = ef.embed(mResult.mCaFilename);
		mResult.mClientCertFilename = ef.embed(mResult.mClientCertFilename);
		mResult.mClientKeyFilename = ef.embed(mResult.mClientKeyFilename);
		mResult.mTLSAuthFilename = ef.embed(mResult.mTLSAuthFilename);
		// Inline credentials: after "[[INLINE]]" is removed, line one is the user name and line two
		// the password, e.g. "u1\np1" gives "u1" and "p1". mUsername stays null if there are fewer
		// than two lines.
		if(mResult.mUsername != null && !mResult.mUsername.equals(""))
		{
			String data = ef.embed(mResult.mUsername);
			mResult.mUsername = null;
			if(data != null)
			{
				String[] parts = data.replace("[[INLINE]]", "").split("\n");
				if(parts.length >= 2)
				{
					mResult.mUsername = parts[0];
					mResult.mPassword = parts[1];
				}
			}
		}
	}
}
