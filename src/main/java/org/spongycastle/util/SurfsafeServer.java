/*
 * Holds one server entry: a host string, a location and an enable flag parsed from text. A short
 * display name is derived from the host on first request and cached.
 */
package org.spongycastle.util;

import android.text.TextUtils;

public class SurfsafeServer
{
	private String server;
	private boolean enable;
	private String location;
	private String name;
	
	private static final String TRUE = "True";
	
	
	public SurfsafeServer(String server, String location, String enable)
	{
		this.server = server;
		// Only the exact string "True" enables; "true" or null leave it disabled.
		if (enable != null && enable.equals(TRUE)) {
			this.enable = true;
		} else {
			this.enable = false;
		}
		this.location = location;
		this.name = null;
	}
	
	public String getServer()
	{
		return server;
	}
	
	public boolean isEnable()
	{
		return enable;
	}
	
	public String getLocation()
	{
		return location;
	}
	
	public String getName()
	{
		if (name != null) {
			return name;
		}
		if (server == null) {
			return null;
		}
		// A null result is not cached, so it is recomputed on each call.
		name = getServerName(server);
		return name;
	}
	
	
	// First non-empty dot-separated label; a name without dots is returned as is
	public static String getServerName(String server)
	{
		String serverName = null;
		
		if (TextUtils.isEmpty(server)) {
			return serverName;
		}
		// "..node.host" splits to ["", "", "node", "host"] and yields "node"; "..." splits to an
		// empty array and yields null.
		String [] serverparts = server.split("\\.");
		if (serverparts == null) {
			return serverName;
		}
		if (serverparts.length==1) {
			return server;
		}
		for (int i=0; i<serverparts.length; i++){
			if (!TextUtils.isEmpty(serverparts[i])) {
				serverName = serverparts[i];
				break;
			}
		}
		return serverName;
	}
}
