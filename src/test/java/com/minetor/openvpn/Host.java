package com.minetor.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host of README's run command: starts the stand-ins from stubs/, launches the app as the
 * launcher does, prints what the main screen shows and writes it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

	@Test
	public void run() throws Exception {
		Process list = new ProcessBuilder("stubs/listserver.sh").redirectErrorStream(true).redirectOutput(new File("target/listserver.log")).start();
		Process vpn = new ProcessBuilder("stubs/vpnserver.sh").redirectErrorStream(true).redirectOutput(new File("target/vpnserver.log")).start();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.minetor.openvpn");
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
			System.out.println("VPN ID:      " + ScreensTest.text(main, R.id.vpnid));
			System.out.println("Server:      " + ScreensTest.text(main, R.id.server));
			System.out.println("PhotoShield: " + ScreensTest.text(main, R.id.photoshield));
			System.out.println("Status:      " + ScreensTest.text(main, R.id.connect_status));
			View screen = main.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			FileOutputStream png = new FileOutputStream("target/main-screen.png");
			shot.compress(Bitmap.CompressFormat.PNG, 100, png);
			png.close();
			System.out.println("Screenshot:  target/main-screen.png");
		} finally {
			list.destroy();
			vpn.destroy();
		}
	}
}
