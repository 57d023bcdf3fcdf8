package com.evtanix.hxtd;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import android.content.Context;

import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.LoginConfig;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.evtanix.hxtd.http.HttpGetCode;
import com.evtanix.hxtd.http.HttpLogin;
import com.evtanix.hxtd.http.HttpPhoneReg;

import hxapi.HxApiServer;

/** Starts, once per JVM, the servers the tests talk to: Prosody (stubs/prosody/start.sh) and HxApiServer on 8989. */
public class TestServers {
	/**
	 * Stays null when another process already held port 8989.
	 */
	private static HxApiServer api;

	/**
	 * synchronized, so tests calling this at the same time start each server only once.
	 */
	public static synchronized void start() {
		try {
			// The script runs only when nothing answers on 5222, and a nonzero exit fails the
			// start. The port is not probed again afterwards.
			if (!answers(5222) && new ProcessBuilder("bash", "stubs/prosody/start.sh").inheritIO().start().waitFor() != 0)
				throw new IllegalStateException("Prosody did not start");
			// api != null means this JVM started the server, and a reply on the port means another
			// process did.
			if (api == null && !answers(8989)) {
				api = new HxApiServer(8989);
				api.start();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The server this JVM started, or null when another one already held port 8989. */
	public static HxApiServer api() {
		start();
		return api;
	}

	/** The last verification code "sent" to this number, from whichever server holds port 8989. */
	public static String lastCode(String tel) throws Exception {
		start();
		// The number is URL-encoded, so a '+' reaches the server intact. An empty body is returned
		// as null.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8989/hxApi/sms/" + URLEncoder.encode(tel, "UTF-8")).openConnection();
		try (InputStream in = c.getInputStream()) {
			String code = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return code.isEmpty() ? null : code;
		}
	}

	/** Makes (or resets) the XMPP account name@im.example on the local Prosody. */
	public static void makeXmppUser(String name, String pass) {
		start();
		if (!HxApiServer.xmppAccount(name, pass, null)) throw new IllegalStateException("no XMPP account " + name);
	}

	/** A second account's own XMPP connection (plain Smack), logged in. */
	public static org.jivesoftware.smack.XMPPConnection xmpp(String user, String pass) throws Exception {
		// "im.example" is the account domain used in makeXmppUser. Security is disabled, so no TLS
		// is negotiated with the local server.
		org.jivesoftware.smack.ConnectionConfiguration config = new org.jivesoftware.smack.ConnectionConfiguration("127.0.0.1", 5222, "im.example");
		config.setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled);
		org.jivesoftware.smack.XMPPConnection connection = new org.jivesoftware.smack.XMPPConnection(config);
		connection.connect();
		connection.login(user, pass);
		return connection;
	}

	/** Drops the app's XMPP connection as XmppConnectionManager.disconnect() does, within a few seconds (HxApiServer.disconnect). */
	public static void disconnectApp() {
		HxApiServer.disconnect(XmppConnectionManager.getInstance().getConnection());
		// The server-side drop comes first, then the app's own disconnect.
		XmppConnectionManager.disconnect();
	}

	/** Registers a phone account through the app's own request builders (0101, 0102, 0201) and returns its userId. */
	public static String register(String tel, String password) throws Exception {
		start();
		HttpGetCode codes = new HttpGetCode();
		// The order matters: request a code, confirm it with the code the server recorded, then
		// register. The first nonzero result stops the chain.
		if (codes.getVerificationCode(tel) != 0 || codes.validationCodeOk(tel, lastCode(tel)) != 0
				|| new HttpPhoneReg().PhoneReg(tel, password, 1) != 0)
			throw new IllegalStateException("could not register " + tel);
		HttpLogin login = new HttpLogin();
		if (login.login(login.createJSONObject(tel, password, "", "", 4, "", "", 1)) != 0)
			throw new IllegalStateException("could not log in " + tel);
		return login.hxidString;
	}

	/** Saves what a login saves, so the app's screens and services run as this user. */
	public static void loginAs(Context context, String userId, String password) {
		ActivitySupport support = ActivitySupport.getactivitySupport(context);
		LoginConfig config = support.getLoginConfig();
		config.setUsername(userId);
		config.setPassword(password);
		config.setHxidString(userId);
		config.setRegisterType(4);
		support.saveLoginConfig(config);
	}

	/** Runs the main looper until the condition holds (a worker thread's answer has arrived), for up to 20 s. */
	public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// 400 rounds of 50 ms make the 20 s limit. The looper is idled before each check so posted
		// results have run.
		for (int i = 0; i < 400; i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The text of the app's prompt box (prompt_box) shown last, or null. */
	public static String prompt() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Null when there is no dialog or the latest one has no tishiwenzi view.
		android.widget.TextView text = dialog == null ? null : (android.widget.TextView) dialog.findViewById(R.id.tishiwenzi);
		return text == null ? null : text.getText().toString();
	}

	private static boolean answers(int port) {
		// A successful connect means something is listening. Any exception counts as no answer.
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
