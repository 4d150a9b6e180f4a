package com.minetor.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The engine against the VPN server stand-in, and the log window. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private static Process vpnServer;

	@BeforeClass
	public static void startVpnServer() throws Exception {
		vpnServer = new ProcessBuilder("stubs/vpnserver.sh").redirectErrorStream(true)
				.redirectOutput(new File("target/vpnserver.log")).start();
		ConnectTest.waitFor(() -> {
			try {
				new Socket("127.0.0.1", 11940).close();
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	@AfterClass
	public static void stopVpnServer() throws Exception {
		vpnServer.destroy();
		vpnServer.waitFor();
	}

	// Connects as the user does and runs the engine service as the host does.
	private static SurfApp connectAndRunEngine(String password) throws Exception {
		Intent service = ConnectTest.connect("demo1", password, "localhost");
		SurfApp app = (SurfApp) RuntimeEnvironment.getApplication();
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildService(OpenVpnService.class, service).create().startCommand(0, 1);
		return app;
	}

	private static boolean engineRunning() {
		return ProcessHandle.current().descendants().anyMatch(p -> p.info().commandLine().orElse("").contains("minetor.conf"));
	}

	@Test
	public void connectsAndDisconnects() throws Exception {
		SurfApp app = connectAndRunEngine("opensesame");
		ConnectTest.waitFor(app::isConnected);
		LaunchVpn main = Robolectric.setupActivity(LaunchVpn.class);
		TextView status = main.findViewById(R.id.connect_status);
		assertEquals("connected", status.getText().toString());
		assertEquals(main.getResources().getColor(R.color.green), status.getCurrentTextColor());
		assertEquals(R.drawable.disconnect, ScreensTest.image(main, R.id.status));

		main.findViewById(R.id.status).performClick();
		assertEquals("disconnected", status.getText().toString());
		assertEquals(R.drawable.connect, ScreensTest.image(main, R.id.status));
		ConnectTest.waitFor(() -> !engineRunning());
		assertFalse(app.isConnected());
	}

	@Test
	public void refusedCodeStopsTheEngineAndWarns() throws Exception {
		SurfApp app = connectAndRunEngine("wrong");
		ConnectTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent warning = shadowOf(app).getNextStartedActivity();
		assertEquals(InfoDialog.class.getName(), warning.getComponent().getClassName());
		assertTrue(warning.getStringExtra("warning").contains("refused"));
		ConnectTest.waitFor(() -> !engineRunning());
		assertFalse(app.isConnected());
	}

	@Test
	public void logWindowShowsTheLogLiveAndClearsIt() throws Exception {
		OpenVPN.logMessage(0, "", "before");
		ActivityController<LogWindow> window = Robolectric.buildActivity(LogWindow.class).setup();
		Thread engine = new Thread(() -> OpenVPN.logMessage(0, "P:", "after"));
		engine.start();
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter lines = window.get().getListAdapter();
		assertEquals("before", lines.getItem(lines.getCount() - 2));
		assertEquals("P:after", lines.getItem(lines.getCount() - 1));
		shadowOf(window.get()).clickMenuItem(R.id.clearlog);
		assertEquals(0, lines.getCount());
		window.destroy();
	}
}
