package com.nd.android.mtbb.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app for a person to look at: the stand-in servers up (see StandIns), the launcher
 * activity (MenuActivity) started under Robolectric as the home screen starts it, its start-up
 * update check answered, and a picture of its screen written to target/menu.png. The README's
 * start command runs it: mvn -B -q test -Dtest=Launcher (the name keeps it out of the suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	public void start() throws Exception {
		StandIns servers = new StandIns();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.nd.android.mtbb", MenuActivity.class.getName());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
		// Sleeping gives the servers' threads wall-clock time to answer, while idleFor moves the
		// looper clock. Twenty rounds give 2 s of looper time in about 1 s of real time.
		for (int i = 0; i < 20; i++) { // splash second, and the servers' answers
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}

		// The decor view is sized by the configured qualifiers: 360 by 640 dp at xhdpi, that is
		// 720 by 1280 pixels.
		View screen = menu.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target", "menu.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen of MenuActivity: " + file.getAbsolutePath());
		servers.stop();
	}
}
