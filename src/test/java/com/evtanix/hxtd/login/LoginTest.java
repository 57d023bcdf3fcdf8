/*
 * Exercises login from the start screen: account and password, a wrong password, an empty account,
 * and two sign-in buttons. login() opens the login screen from the start screen, fills it and
 * presses confirm. awaitMainTabs() waits until the main tabs are started and the chat connection
 * is authenticated. It then drains the queued service starts and returns the hxid saved in the
 * login config. signInTwice() signs in, disconnects, then signs in again on a fresh start screen
 * and checks the same id comes back.
 */
package com.evtanix.hxtd.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evtanix.hxtd.MainTabActivity;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.TestServers;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.evtanix.hxtd.http.HttpGetUserInfo;
import com.evtanix.hxtd.view.login.LoginViewAcitivity;
import com.evtanix.hxtd.view.login.MainLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private MainLoginActivity start;

	@Before
	public void setUp() {
		// The servers must run before the start screen is built, since tests click it straight
		// away.
		TestServers.start();
		start = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		TestServers.disconnectApp();
	}

	/** Fills the login screen opened from the start screen's login button and presses 登录. */
	private LoginViewAcitivity login(String account, String password) {
		start.findViewById(R.id.login_bt).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		// The login button must start the login screen; its Intent is then used to build that
		// screen.
		assertEquals(LoginViewAcitivity.class.getName(), next.getComponent().getClassName());
		LoginViewAcitivity screen = Robolectric.buildActivity(LoginViewAcitivity.class, next).setup().get();
		((EditText) screen.findViewById(R.id.login_userid)).setText(account);
		((EditText) screen.findViewById(R.id.login_password)).setText(password);
		screen.findViewById(R.id.login_queding_lyout).performClick();
		return screen;
	}

	/** Waits for the main tabs to be started from this screen and for the chat login, and returns the saved hxid. */
	private String awaitMainTabs(Activity screen) throws Exception {
		// Peeks first so the wait does not consume the Intent, then takes and checks it.
		TestServers.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(MainTabActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		TestServers.await(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		// LoginTask has ended once it (re)starts the chat services
		TestServers.await(() -> shadowOf(screen.getApplication()).peekNextStartedService() != null);
		while (shadowOf(screen.getApplication()).getNextStartedService() != null);
		return ActivitySupport.getactivitySupport(screen).getLoginConfig().getHxidString();
	}

	@Test
	public void accountAndPasswordLogInToTheMainTabsAndTheChatServer() throws Exception {
		String tel = "137" + String.format("%08d", System.nanoTime() % 100000000L);
		String id = TestServers.register(tel, "secret1");
		LoginViewAcitivity screen = login(tel, "secret1");
		assertEquals(id, awaitMainTabs(screen));
		// The saved username is the phone number typed in, while the returned hxid is the
		// registered id.
		assertEquals(tel, ActivitySupport.getactivitySupport(screen).getLoginConfig().getUsername());
		assertTrue(screen.isFinishing());
		assertTrue(start.isFinishing());
	}

	@Test
	public void aWrongPasswordShowsThePrompt() throws Exception {
		String tel = "136" + String.format("%08d", System.nanoTime() % 100000000L);
		TestServers.register(tel, "secret1");
		LoginViewAcitivity screen = login(tel, "wrong12");
		TestServers.await(() -> "登录失败,帐号或密码错误".equals(TestServers.prompt()));
		// A failed login starts no activity.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void anEmptyAccountIsAskedFor() {
		login("", "secret1");
		// The empty-account prompt appears at once, with no request, so no wait is needed.
		assertEquals("请输入帐号", TestServers.prompt());
	}

	/** Signs in twice through the button: the account is made once and then reused. */
	private JSONObject signInTwice(int button) throws Exception {
		start.findViewById(button).performClick();
		String id = awaitMainTabs(start);
		// Disconnecting between the two sign-ins makes the second a full new login.
		TestServers.disconnectApp();
		MainLoginActivity again = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
		again.findViewById(button).performClick();
		// The same id on the second sign-in shows the account was reused, not made again.
		assertEquals(id, awaitMainTabs(again));
		// The user's details are fetched with the id as both arguments and read from the content
		// object.
		return HttpGetUserInfo.getUsetInfo(id, id).getJSONObject("content");
	}

	@Test
	public void qqSignInMakesTheAccountOnceAndLogsIn() throws Exception {
		assertEquals("QQ旅友", signInTwice(R.id.qq_login_bt).getString("alias"));
	}

	@Test
	public void weiboSignInMakesTheAccountOnceAndLogsIn() throws Exception {
		JSONObject user = signInTwice(R.id.xinlang_login_bt);
		assertEquals("微博旅友", user.getString("alias"));
		// The avatar must be a link on the provider's image host.
		assertTrue(user.getString("avatar").startsWith("http://tva1.sinaimg.invalid/"));
	}
}
