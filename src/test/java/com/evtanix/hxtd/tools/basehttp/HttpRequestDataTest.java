/*
 * Tests the HTTP helpers against an in-process com.sun HttpServer that is created for each test on
 * a free local port. Fixed paths answer with chosen status codes and bodies, and /utf8 replies
 * code 0 only if the URL-decoded request body still contains 中文. The tests check that
 * HttpRequestData and HttpSubmitData pass the server's code through, and that they map a 500 reply
 * to 201 and a non-JSON body to 199. They also check that the older request classes send UTF-8 and
 * accept a reply containing a percent sign.
 */
package com.evtanix.hxtd.tools.basehttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solmemex.http.PostsDataJson;
import com.solmemex.http.RegisteredHttp;
import com.solmemex.http.SendTheRequest;
import com.solmemex.http.UseDataJson;
import com.solmemex.http.UsePostsDataJson;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestDataTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and base is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		answer("/ok", 200, "{\"code\":0,\"content\":\"中文\"}");
		answer("/taken", 200, "{\"code\":-1}");
		answer("/down", 500, "{\"code\":0}");
		answer("/html", 200, "<html>oops</html>");
		answer("/percent", 200, "{\"code\":0,\"content\":\"100%\"}");
		// code 0 only when the request carried 中文 intact
		server.createContext("/utf8", exchange -> {
			// The body is URL-decoded as UTF-8 before the check, so an encoded form field still
			// matches.
			String got = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
			byte[] bytes = ("{\"code\":" + (got.contains("中文") ? 0 : 1) + "}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void answer(String path, int status, String body) {
		server.createContext(path, exchange -> {
			// Content-Length is the UTF-8 byte count, not the character count: 中文 is 2 characters
			// but 6 bytes.
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	@After
	public void stopServer() {
		// stop(0) closes the server at once without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void requestDataCopiesTheServerCodeAndMapsTransportFailures() throws Exception {
		JSONObject ok = HttpRequestData.RequestData(base + "/ok", new JSONObject());
		assertEquals(0, ok.getInt("REQUEST_RESULTS"));
		assertEquals("中文", ok.getString("content"));
		assertEquals(-1, HttpRequestData.RequestData(base + "/taken", new JSONObject()).getInt("REQUEST_RESULTS"));
		assertEquals(0, HttpRequestData.RequestData(base + "/percent", new JSONObject()).getInt("REQUEST_RESULTS"));
		// A 500 status becomes 201 and an HTML body becomes 199, whatever code the body holds.
		assertEquals(201, HttpRequestData.RequestData(base + "/down", new JSONObject()).getInt("REQUEST_RESULTS"));
		assertEquals(199, HttpRequestData.RequestData(base + "/html", new JSONObject()).getInt("REQUEST_RESULTS"));
	}

	@Test
	public void submitDataReturnsTheServerCodeOrItsOwn() throws Exception {
		assertEquals(0, HttpSubmitData.submitData(base + "/ok", new JSONObject()));
		assertEquals(-1, HttpSubmitData.submitData(base + "/taken", new JSONObject()));
		assertEquals(201, HttpSubmitData.submitData(base + "/down", new JSONObject()));
		assertEquals(199, HttpSubmitData.submitData(base + "/html", new JSONObject()));
	}

	@Test
	public void olderRequestClassesSendUtf8AndKeepAReplyWithAPercentSign() throws Exception {
		JSONObject chinese = new JSONObject().put("alias", "中文");
		assertEquals(1, UseDataJson.getUseDataJson(base + "/utf8", chinese).getInt("iskong"));
		File picture = File.createTempFile("picture", ".jpg");
		picture.deleteOnExit();
		// uploadPicture returns the server's code, so 0 here means 中文 reached /utf8 intact. The
		// picture file is empty and is removed on exit.
		assertEquals(0, RegisteredHttp.uploadPicture(base + "/utf8", picture.getPath(), chinese));
		assertEquals(1, SendTheRequest.readPostsData(base + "/percent", new JSONObject()).getInt("iskong"));
		assertEquals(1, UseDataJson.getUseDataJson(base + "/percent", new JSONObject()).getInt("iskong"));
		assertNotNull(UsePostsDataJson.readPostsData(base + "/percent", new JSONObject()));
		assertNotNull(PostsDataJson.readParse(base + "/percent", 0, 0, 0));
		assertNotNull(PostsDataJson.readPostsData(base + "/percent", 1));
	}
}
