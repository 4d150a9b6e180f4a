package com.minetor.openvpn;

import java.util.LinkedList;
import java.util.Vector;

/**
 * The log of the app and the engine: every line is kept and handed to the listeners, such as an
 * open LogWindow.
 */
public class OpenVPN {
	private static final LinkedList<String> logbuffer = new LinkedList<String>();
	private static final Vector<LogListener> logListener = new Vector<LogListener>();

	public interface LogListener {
		void newLog(String logmessage);
	}

	// A line is the prefix and the message; the level is not shown.
	public static synchronized void logMessage(int level, String prefix, String message) {
		String line = prefix + message;
		logbuffer.add(line);
		for (LogListener ll : logListener) {
			ll.newLog(line);
		}
	}

	/**
	 * Registers the listener and returns the lines logged so far.
	 */
	static synchronized String[] addLogListener(LogListener ll) {
		logListener.add(ll);
		return logbuffer.toArray(new String[logbuffer.size()]);
	}

	static synchronized void removeLogListener(LogListener ll) {
		logListener.remove(ll);
	}

	static synchronized void clearLog() {
		logbuffer.clear();
	}
}
