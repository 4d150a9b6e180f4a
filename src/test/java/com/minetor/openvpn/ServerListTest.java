/*
 * Runs the server list screen against a local HTTP server that returns stubs/servers.xml, with
 * ServersXML.URL pointed at it. One test goes from the settings screen, through picking a server,
 * back to the saved preferences. Another checks that an unreachable list leaves the screen empty
 * until the file is served and the screen is reopened. A third checks
 * SurfsafeServer.getServerName. The HTTP server is kept in listServer and stopped after each test.
 */
package com.minetor.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.spongycastle.util.ServersXML;
import org.spongycastle.util.SurfsafeServer;

/** The server list, served as the list server stand-in serves it. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
	private HttpServer listServer;

	// Serves stubs/servers.xml and points ServersXML at it.
	private void serveList() throws Exception {
		final byte[] xml = Files.readAllBytes(new File("stubs/servers.xml").toPath());
		// Port 0 lets the OS choose a free port, and the real port is read back from getAddress()
		// to build the URL, so no fixed port has to be free.
		listServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		listServer.createContext("/servers.xml", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The declared length is the exact byte count, so the client reads a fixed-length
				// body, and close ends the exchange.
				ex.sendResponseHeaders(200, xml.length);
				ex.getResponseBody().write(xml);
				ex.close();
			}
		});
		listServer.start();
		// ServersXML.URL is static, so it stays set across tests in the same JVM, and each test
		// that loads the list assigns it first.
		ServersXML.URL = "http://127.0.0.1:" + listServer.getAddress().getPort() + "/servers.xml";
	}

	@After
	public void stopList() {
		// listServer is still null when a test never called serveList, as in
		// serverNameIsTheFirstNonEmptyLabel.
		if (listServer != null)
			listServer.stop(0);
	}

	// Opens ServerList and waits for its worker thread to attach the list.
	private static ServerList openList(Intent open) throws Exception {
		ServerList list = Robolectric.buildActivity(ServerList.class, open).setup().get();
		// Each poll drains the paused main looper before checking for an adapter, so the result
		// the loading thread posts back can run.
		ConnectTest.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return list.getListAdapter() != null;
		});
		return list;
	}

	@Test
	public void listShowsServersOfTheShieldFlagAndPickGoesToSettings() throws Exception {
		serveList();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Settings.class).putExtra("username", "demo1")
				.putExtra("password", "code").putExtra("servername", "127.0.0.1").putExtra("shield", true);
		Settings settings = Robolectric.buildActivity(Settings.class, open).setup().get();
		// The screen opens with shield true, so this click toggles it off, and the pick request
		// must carry shield false.
		settings.findViewById(R.id.shield).performClick();
		settings.findViewById(R.id.bar4).performClick();
		IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertFalse(pick.intent.getBooleanExtra("shield", true));

		ServerList list = openList(pick.intent);
		ListView lv = list.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("127.0.0.1", ((TextView) first.findViewById(R.id.server)).getText().toString());
		assertEquals("Loopback, no shield", ((TextView) first.findViewById(R.id.location)).getText().toString());
		shadowOf(lv).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent picked = shadowOf(list).getResultIntent();
		assertEquals("localhost", picked.getStringExtra("server"));
		assertFalse(picked.getBooleanExtra("enable", true));

		// Handing the result back updates the server text and the shield icon, and saving then
		// writes servername and shield to preferences.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		assertEquals("localhost", ScreensTest.text(settings, R.id.server));
		assertEquals(R.drawable.off, ScreensTest.image(settings, R.id.shield));
		settings.findViewById(R.id.save).performClick();
		assertEquals("localhost", ScreensTest.prefs().getString("servername", null));
		assertFalse(ScreensTest.prefs().getBoolean("shield", true));
	}

	@Test
	public void unreachableListShowsNothingUntilItIsServed() throws Exception {
		// Binding port 0 and then closing the socket gives a port with nothing listening, so the
		// fetch fails.
		ServerSocket closed = new ServerSocket(0);
		ServersXML.URL = "http://127.0.0.1:" + closed.getLocalPort() + "/servers.xml";
		closed.close();
		final CountDownLatch failed = new CountDownLatch(1);
		// The failure is detected through an OpenVPN log line containing "server list", and the
		// latch waits up to 10 seconds for it.
		OpenVPN.addLogListener(new OpenVPN.LogListener() {
			public void newLog(String line) {
				if (line.contains("server list"))
					failed.countDown();
			}
		});
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ServerList.class).putExtra("shield", true);
		ServerList list = Robolectric.buildActivity(ServerList.class, open).setup().get();
		assertTrue(failed.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		// Once the looper is drained, the adapter is still null, so a failed load attaches no
		// list.
		assertNull(list.getListAdapter());

		serveList();
		// A fresh activity built from the same intent loads the file that is now served and shows
		// both rows.
		assertEquals(2, openList(open).getListAdapter().getCount());
	}

	@Test
	public void serverNameIsTheFirstNonEmptyLabel() {
		// The first non-empty dot-separated label is expected: a leading dot is skipped, a name
		// with no dot comes back whole, and an empty string gives null.
		assertEquals("vpn1", SurfsafeServer.getServerName("vpn1.example.com"));
		assertEquals("vpn1", SurfsafeServer.getServerName(".vpn1.example.com"));
		assertEquals("localhost", SurfsafeServer.getServerName("localhost"));
		assertNull(SurfsafeServer.getServerName(""));
	}
}
