package org.spongycastle.util;

import com.minetor.openvpn.OpenVPN;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches the server list, an XML document of host elements, from the list server.
 */
public class ServersXML {
	// The list server; the stand-in in stubs/ serves it on this machine.
	public static String URL = "http://127.0.0.1:8480/servers.xml";
	private Document doc;

	// A list that cannot be fetched or parsed gives an empty document, and so no hosts.
	public ServersXML() {
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			doc = db.newDocument();
			InputStream is = new URL(URL).openStream();
			try {
				doc = db.parse(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			OpenVPN.logMessage(3, "", "Can't load the server list from " + URL + ": " + e);
		}
	}

	public NodeList getHostList() {
		return doc.getElementsByTagName("host");
	}

	public String getAttribute(Element e, String name) {
		return e.getAttribute(name);
	}
}
