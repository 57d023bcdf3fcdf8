/*
 * Robolectric test that brings up the local servers, builds the login launcher screen through its
 * full lifecycle and renders its window into a PNG file for inspection.
 */
package com.evtanix.hxtd;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evtanix.hxtd.view.login.MainLoginActivity;

/** The start: the servers, then the launcher screen as the host builds it, saved to target/screens/MainLoginActivity.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestServers.start();
		Activity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
		View screen = login.getWindow().getDecorView();
		// Native graphics mode lets the laid-out decor view be drawn into a real bitmap of the
		// window's size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Makes the folder on the first run; an existing folder is left as is.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/MainLoginActivity.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
