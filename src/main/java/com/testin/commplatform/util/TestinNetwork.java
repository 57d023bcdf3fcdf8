package com.testin.commplatform.util;

import com.testin.commplatform.entry.MyMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TestinNetwork {

	/**
	 * POSTs the JSON text to url. Only an HTTP 200 is a success, with the response body as the
	 * message; any other status or an exception gives flag false and a description.
	 */
	public static MyMessage post(String url, String json) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			// Must be set before getOutputStream, or no request body can be sent.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			// Blocks until the status arrives. Connect and read each time out after 10000 ms.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// The body of a non-200 response is never read.
				conn.disconnect();
				return new MyMessage(false, "HTTP " + status);
			}
			InputStream input = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int len;
			while ((len = input.read(bytes)) != -1) {
				body.write(bytes, 0, len);
			}
			input.close();
			conn.disconnect();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return new MyMessage(true, body.toString("UTF-8"));
		} catch (Exception e) {
			return new MyMessage(false, e.toString());
		}
	}
}
