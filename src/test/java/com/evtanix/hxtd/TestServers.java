package com.evtanix.hxtd;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import hxapi.HxApiServer;

/** Starts, once per JVM, the servers the tests talk to: Prosody (stubs/prosody/start.sh) and HxApiServer on 8989. */
public class TestServers {
	private static HxApiServer api;

	public static synchronized void start() {
		try {
			if (!answers(5222) && new ProcessBuilder("bash", "stubs/prosody/start.sh").inheritIO().start().waitFor() != 0)
				throw new IllegalStateException("Prosody did not start");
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

	private static boolean answers(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
