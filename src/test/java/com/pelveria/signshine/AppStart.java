package com.pelveria.signshine;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (not part of the test run): Android's launcher intent for this package, resolved
 * from the manifest, starts its activity; the splash runs out, push registration reaches the
 * registration server stand-in, and, in Robolectric's native graphics mode (README's command asks
 * for it on x86-64, the one Linux machine its runtime serves), a PNG of the screen is written under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land")
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The device's account, as a phone set up by a parent would have.
		shadowOf(AccountManager.get(context)).addAccount(new Account("kid@family.example", "com.google"));

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && (activity.findViewById(R.id.img_splash).getVisibility() == View.VISIBLE
				|| ShadowLog.getLogsForTag("UserService").isEmpty())) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Let the title bar's slide-in run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		ShadowLog.getLogsForTag("UserService").forEach(log -> System.out.println(log.msg));

		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
			System.out.println("No picture of the main screen drawn: this machine has no native graphics runtime.");
			return;
		}
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(screen));
		File png = new File("target/main-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen: " + png);
	}
}
