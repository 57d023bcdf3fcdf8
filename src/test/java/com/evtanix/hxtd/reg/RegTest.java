/*
 * Covers phone and email registration and password reset through the real screens against the test
 * servers. Each test starts the servers and derives a new 135-prefixed phone number. Helpers open
 * a screen from the start screen's register menu or from the intent the previous screen started.
 * They fill text fields, pick 男 in the menu a view opens and press the shared prompt's confirm
 * button. Verification codes come from TestServers.lastCode. The final checks log in over HTTP or
 * through the login screen. After each test, any countdown timer started on the phone screen is
 * cancelled and the app is disconnected.
 */
package com.evtanix.hxtd.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.evtanix.hxtd.MainTabActivity;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.TestServers;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.evtanix.hxtd.http.HttpLogin;
import com.evtanix.hxtd.view.login.LoginViewAcitivity;
import com.evtanix.hxtd.view.login.MainLoginActivity;
import com.evtanix.hxtd.view.reg.EmailRegActivity;
import com.evtanix.hxtd.view.reg.PhoneRegActivity;
import com.evtanix.hxtd.view.reg.ResetPasswordActivty;
import com.evtanix.hxtd.view.reg.RetrievePasswordActivity;

@RunWith(RobolectricTestRunner.class)
public class RegTest {

	private String tel;
	/**
	 * Set by phoneRegWithCode so that tearDown can cancel that screen's countdown timer. It stays
	 * null in tests that never call it.
	 */
	private PhoneRegActivity counting;

	@Before
	public void setUp() {
		TestServers.start();
		// "135" plus eight zero-padded digits of nanoTime; for example, a remainder of 123 gives
		// 13500000123.
		tel = "135" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	@After
	public void tearDown() {
		if (counting != null) counting.timer.cancel(); // else its countdown goes on posting into the next tests
		TestServers.disconnectApp();
	}

	private static void fill(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Starts the activity the screen started last, checking its class. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity screen, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so consecutive calls walk through
		// the started screens in order.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The start screen's 注册 menu, then one of its buttons. */
	private static <T extends Activity> T fromRegMenu(int button, Class<T> type) {
		MainLoginActivity start = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
		start.findViewById(R.id.reg_login_text).performClick();
		// The register menu is a PopupWindow, which is found through the application's shadow
		// rather than the activity's.
		PopupWindow menu = shadowOf(start.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(button).performClick();
		return next(start, type);
	}

	/** Answers the shown prompt with its 确定. */
	private static void confirm() {
		// Only the latest dialog is searched, so this call must come after the prompt it answers
		// has appeared.
		ShadowDialog.getLatestDialog().findViewById(R.id.tishiqueding).performClick();
	}

	/** Chooses 男 in the sex menu the view opens. */
	private static void chooseMale(Activity screen, int id) {
		screen.findViewById(id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.two_menubt1).performClick();
	}

	private PhoneRegActivity phoneRegWithCode() throws Exception {
		PhoneRegActivity reg = fromRegMenu(R.id.btn_phone_reg, PhoneRegActivity.class);
		fill(reg, R.id.shoujihaoma, tel);
		reg.findViewById(R.id.huoque_yanzhengma_bt).performClick();
		// Stored before the wait, so the timer is cancelled even if the wait fails.
		counting = reg;
		TestServers.await(() -> "验证码已发送,请注意查收".equals(TestServers.prompt()));
		return reg;
	}

	private static void fillPasswords(PhoneRegActivity reg, String code, String password2) {
		fill(reg, R.id.yanzhengma, code);
		fill(reg, R.id.mima, "secret1");
		fill(reg, R.id.mima1, password2);
		chooseMale(reg, R.id.p_reg_sex);
		reg.findViewById(R.id.queding).performClick();
	}

	@Test
	public void phoneRegistrationLeadsToTheLoginScreen() throws Exception {
		PhoneRegActivity reg = phoneRegWithCode();
		fillPasswords(reg, TestServers.lastCode(tel), "secret1");
		TestServers.await(() -> "注册成功".equals(TestServers.prompt()));
		confirm();
		assertEquals(LoginViewAcitivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		HttpLogin login = new HttpLogin();
		// Logs in over HTTP with the new account; 0 is the success result.
		assertEquals(0, login.login(login.createJSONObject(tel, "secret1", "", "", 4, "", "", 1)));
	}

	@Test
	public void aTakenNumberIsRefused() throws Exception {
		// The number is registered first, so asking for a code is refused with the
		// already-registered prompt.
		TestServers.register(tel, "secret1");
		PhoneRegActivity reg = fromRegMenu(R.id.btn_phone_reg, PhoneRegActivity.class);
		fill(reg, R.id.shoujihaoma, tel);
		reg.findViewById(R.id.huoque_yanzhengma_bt).performClick();
		TestServers.await(() -> "帐号已经注册".equals(TestServers.prompt()));
	}

	@Test
	public void aWrongCodeIsRefused() throws Exception {
		PhoneRegActivity reg = phoneRegWithCode();
		String code = TestServers.lastCode(tel);
		// Picks a code that is sure to differ from the real one: 000000, or 000001 when the
		// server's code happens to be 000000.
		fillPasswords(reg, code.equals("000000") ? "000001" : "000000", "secret1");
		TestServers.await(() -> "验证码错误".equals(TestServers.prompt()));
	}

	@Test
	public void aPasswordTheServerRefusesShowsItsPrompt() throws Exception {
		PhoneRegActivity reg = phoneRegWithCode();
		fill(reg, R.id.yanzhengma, TestServers.lastCode(tel));
		// Both password fields hold the same text, so the two-password check passes and the
		// refusal arrives as a prompt after the request.
		fill(reg, R.id.mima, "☀secret");
		fill(reg, R.id.mima1, "☀secret");
		chooseMale(reg, R.id.p_reg_sex);
		reg.findViewById(R.id.queding).performClick();
		TestServers.await(() -> "不能输入表情符号哦 亲".equals(TestServers.prompt()));
	}

	@Test
	public void twoPasswordsThatDifferAreRefused() throws Exception {
		PhoneRegActivity reg = fromRegMenu(R.id.btn_phone_reg, PhoneRegActivity.class);
		fill(reg, R.id.shoujihaoma, tel);
		// No code was requested, and 123456 is arbitrary. The mismatch prompt is read right after
		// the click, without await.
		fillPasswords(reg, "123456", "secret2");
		assertEquals("两次输入的密码不同", TestServers.prompt());
	}

	@Test
	public void emailRegistrationLeadsToTheLoginScreen() throws Exception {
		String email = "t" + tel + "@example.com";
		EmailRegActivity reg = fromRegMenu(R.id.btn_email_reg, EmailRegActivity.class);
		fill(reg, R.id.email_reg_email, email);
		fill(reg, R.id.email_reg_password, "secret1");
		fill(reg, R.id.email_reg_password2, "secret1");
		fill(reg, R.id.email_reg_alias, "小途");
		chooseMale(reg, R.id.email_reg_sex);
		reg.findViewById(R.id.email_reg_queding).performClick();
		TestServers.await(() -> "注册成功".equals(TestServers.prompt()));
		confirm();
		assertEquals(LoginViewAcitivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		HttpLogin login = new HttpLogin();
		assertEquals(0, login.login(login.createJSONObject(email, "secret1", "", "", 4, "", "", 1)));
	}

	@Test
	public void aResetPasswordLogsIn() throws Exception {
		TestServers.register(tel, "secret1");
		LoginViewAcitivity login = Robolectric.buildActivity(LoginViewAcitivity.class).setup().get();
		login.findViewById(R.id.forgot_password_textview).performClick();
		RetrievePasswordActivity retrieve = next(login, RetrievePasswordActivity.class);
		fill(retrieve, R.id.rp_edittext, tel);
		retrieve.findViewById(R.id.rp_queding).performClick();
		TestServers.await(() -> "验证码发送成功".equals(TestServers.prompt()));
		confirm();
		ResetPasswordActivty reset = next(retrieve, ResetPasswordActivty.class);
		fill(reset, R.id.yz_edittext, TestServers.lastCode(tel));
		fill(reset, R.id.new_password, "newpass1");
		fill(reset, R.id.new_password2, "newpass1");
		reset.findViewById(R.id.resetbt).performClick();
		TestServers.await(() -> "修改成功".equals(TestServers.prompt()));
		confirm();
		// Confirming the success prompt closes both the reset screen and the retrieve screen that
		// led to it.
		assertTrue(reset.isFinishing());
		assertTrue(retrieve.isFinishing());

		login = Robolectric.buildActivity(LoginViewAcitivity.class).setup().get();
		fill(login, R.id.login_userid, tel);
		fill(login, R.id.login_password, "newpass1");
		login.findViewById(R.id.login_queding_lyout).performClick();
		// login is reassigned above, so this effectively final copy is what the lambdas can
		// capture.
		Activity screen = login;
		// peek leaves the intent in place for the getNextStartedActivity check that follows.
		TestServers.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The login also has to authenticate the XMPP connection and start a service, each checked
		// through await.
		TestServers.await(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		TestServers.await(() -> shadowOf(screen.getApplication()).peekNextStartedService() != null);
	}
}
