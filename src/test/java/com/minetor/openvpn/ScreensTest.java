package com.minetor.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The main screen, Settings and the info dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("LSprefs", 0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void mainScreenShowsTheStoredAccount() {
		prefs().edit().putString("username", "demo1").putString("password", "code").putString("servername", "localhost")
				.putBoolean("shield", true).commit();
		LaunchVpn main = Robolectric.setupActivity(LaunchVpn.class);
		assertEquals("demo1", text(main, R.id.vpnid));
		assertEquals("localhost", text(main, R.id.server));
		assertEquals("ON", text(main, R.id.photoshield));
		assertEquals("disconnected", text(main, R.id.connect_status));
		assertEquals(main.getResources().getColor(R.color.red), ((TextView) main.findViewById(R.id.connect_status)).getCurrentTextColor());
		assertEquals(R.drawable.connect, image(main, R.id.status));
	}

	@Test
	public void connectRefusesWithoutAccountOrNetwork() {
		LaunchVpn main = Robolectric.setupActivity(LaunchVpn.class);
		main.findViewById(R.id.status).performClick();
		assertEquals("Please set VPN ID in Settings!", ShadowToast.getTextOfLatestToast());

		prefs().edit().putString("username", "demo1").commit();
		main = Robolectric.setupActivity(LaunchVpn.class);
		main.findViewById(R.id.status).performClick();
		assertEquals("Please set Activation code in Settings!", ShadowToast.getTextOfLatestToast());

		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.status).performClick();
		assertEquals("Please enable network connection!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void settingsShowsSavesAndReturnsTheAccount() {
		prefs().edit().putString("username", "demo1").putString("password", "code").putString("servername", "localhost").commit();
		LaunchVpn main = Robolectric.setupActivity(LaunchVpn.class);
		main.findViewById(R.id.settings).performClick();
		IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		Settings settings = Robolectric.buildActivity(Settings.class, open.intent).setup().get();
		assertEquals("demo1", text(settings, R.id.vpnid));
		assertEquals("code", text(settings, R.id.activation));
		assertEquals("localhost", text(settings, R.id.server));

		((TextView) settings.findViewById(R.id.vpnid)).setText(" demo2 ");
		((TextView) settings.findViewById(R.id.activation)).setText("code2");
		settings.findViewById(R.id.save).performClick();
		assertTrue(settings.isFinishing());
		assertEquals("demo2", prefs().getString("username", null));
		assertEquals("code2", prefs().getString("password", null));
		assertEquals("localhost", prefs().getString("servername", null));

		shadowOf(main).receiveResult(open.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertEquals("demo2", text(main, R.id.vpnid));
		assertEquals("localhost", text(main, R.id.server));
	}

	@Test
	public void settingsRefusesIncompleteOrLongIdsAndPreserveLocksShieldAndServer() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Settings.class).putExtra("servername", "localhost");
		Settings settings = Robolectric.buildActivity(Settings.class, open).setup().get();
		((TextView) settings.findViewById(R.id.activation)).setText("code");
		settings.findViewById(R.id.save).performClick();
		assertEquals("Please enter VPN ID and Activation code!", ShadowToast.getTextOfLatestToast());
		((TextView) settings.findViewById(R.id.vpnid)).setText("12345678");
		settings.findViewById(R.id.save).performClick();
		assertEquals("too many characters for VPN ID!", ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
		assertFalse(prefs().contains("username"));

		settings.findViewById(R.id.shield).performClick();
		assertEquals(R.drawable.on, image(settings, R.id.shield));
		assertEquals("", text(settings, R.id.server));

		settings.findViewById(R.id.preserve).performClick();
		settings.findViewById(R.id.shield).performClick();
		settings.findViewById(R.id.bar4).performClick();
		assertEquals(R.drawable.on, image(settings, R.id.shield));
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void infoDialogShowsItsWarning() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), InfoDialog.class).putExtra("warning", "Refused");
		assertEquals("Refused", text(Robolectric.buildActivity(InfoDialog.class, open).setup().get(), R.id.infodialog));
	}
}
