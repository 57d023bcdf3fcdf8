/*
 * Checks the main tab screen for a newly registered, logged-in user. It covers the bottom buttons
 * switching tabs and their text colours, and the contacts tab's new-message dot driven by a
 * broadcast. It checks that the back key sends the app to the home screen while other keys still
 * reach the focused view. It also runs the update check against the test API server's version
 * code, with one download that succeeds and one that fails.
 */
package com.evtanix.hxtd.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.evtanix.hxtd.MainTabActivity;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.TestServers;


@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

	private MainTabActivity tabs;

	@Before
	public void setUp() throws Exception {
		String tel = "133" + String.format("%08d", System.nanoTime() % 100000000L);
		// register returns the id that loginAs logs in with, and the tab activity is built only
		// after that login.
		TestServers.loginAs(RuntimeEnvironment.getApplication(), TestServers.register(tel, "secret1"), "secret1");
		tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/** (Robolectric starts no tab content activities, so the tab tag and the buttons' colours are checked.) */
	@Test
	public void theBottomButtonsSwitchTabs() {
		assertEquals("HomeViewActivity1", tabs.getTabHost().getCurrentTabTag());
		tabs.findViewById(R.id.main_tab_bt2).performClick();
		assertEquals("ContactActivity2", tabs.getTabHost().getCurrentTabTag());
		// The selected button's text colour differs from an unselected one's, and both values are
		// compared exactly.
		assertEquals(0xff71c671, ((RadioButton) tabs.findViewById(R.id.main_tab_bt2)).getCurrentTextColor());
		assertEquals(0xff878787, ((RadioButton) tabs.findViewById(R.id.main_tab_bt1)).getCurrentTextColor());
		tabs.findViewById(R.id.main_tab_bt4).performClick();
		assertEquals("MyInfoActivity4", tabs.getTabHost().getCurrentTabTag());
	}

	@Test
	public void aNewMessageShowsTheDotUntilTheContactsTabIsOpened() throws Exception {
		Intent newMessage = new Intent("roster.newmessage");
		// Waits until a receiver for roster.newmessage is registered before broadcasting, since a
		// broadcast sent earlier would reach nobody.
		TestServers.await(() -> !shadowOf(tabs.getApplication()).getReceiversForIntent(newMessage).isEmpty());
		View dot = tabs.findViewById(R.id.main_tab_contact_new);
		assertEquals(View.GONE, dot.getVisibility());
		tabs.sendBroadcast(newMessage);
		TestServers.await(() -> dot.getVisibility() == View.VISIBLE);
		tabs.findViewById(R.id.main_tab_bt2).performClick();
		assertEquals(View.GONE, dot.getVisibility());
	}

	@Test
	public void theBackKeyGoesToTheHomeScreen() {
		// Both halves of the key press are dispatched, down then up.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The tab screen only starts the home intent; it is not finished.
		assertFalse(tabs.isFinishing());

		// every other key still reaches the focused view
		View button = tabs.findViewById(R.id.main_tab_bt2);
		// A one-element array lets the lambda record the key code. The listener returns true for
		// any non-zero code, which consumes the event.
		int[] got = {0};
		button.setFocusableInTouchMode(true);
		button.requestFocus();
		button.setOnKeyListener((v, keyCode, event) -> (got[0] = keyCode) != 0);
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(KeyEvent.KEYCODE_ENTER, got[0]);
	}

	@Test
	public void theUpdateCheckOffersOnlyANewerVersionAndDownloadsIt() throws Exception {
		// the server's version equals the app's: once its answer is in, there is no dialog
		Thread.sleep(1500);
		TestServers.await(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Raising the server's version to 2 makes the next MainTabActivity find a newer version.
		// The outer finally resets it to 1 for later tests.
		TestServers.api().versionCode = 2;
		try {
			Robolectric.buildActivity(MainTabActivity.class).setup();
			TestServers.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(offer.isShowing());
			assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestServers.await(() -> shadowOf(tabs.getApplication()).peekNextStartedActivity() != null);
			Intent install = shadowOf(tabs.getApplication()).getNextStartedActivity();
			// A finished download ends in an install intent with the APK MIME type, pointing at a
			// non-empty file.
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new File(install.getData().getPath()).length() > 0);

			// a download that fails: the prompt, and no installer
			Robolectric.buildActivity(MainTabActivity.class).setup();
			// Waits for a new offer dialog, different from the first, before stopping the API
			// server. The version check therefore still succeeds and only the download fails.
			TestServers.await(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
			TestServers.api().stop();
			try {
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				TestServers.await(() -> "下载失败, 请稍后再试".equals(TestServers.prompt()));
				assertNull(shadowOf(tabs.getApplication()).getNextStartedActivity());
			} finally {
				// Restarted in finally so that a failing assertion does not leave the server down
				// for other tests.
				TestServers.api().start();
			}
		} finally {
			TestServers.api().versionCode = 1;
		}
	}
}
