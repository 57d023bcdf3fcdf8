/*
 * Posts a JSON object as the URL-encoded form field "input" and returns the reply as a JSONObject
 * with an integer REQUEST_RESULTS entry. RequestData builds a client with 6000 ms connect and read
 * timeouts and sends the POST. On an HTTP 200 it hands the body stream to readInputStream, which
 * parses the body and copies its "code" into REQUEST_RESULTS. Failures are not thrown but stored
 * in that same entry: 201 for a non-200 status, 200 for a connect timeout, and 199 for other
 * exceptions or an unparsable body.
 */
package com.evtanix.hxtd.tools.basehttp;

import com.evtanix.hxtd.tools.printlog.PrintLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpRequestData {
	/**
	 * 作为http请求器，请求json数据返回
	 * @param urlPath
	 * @param jsonObject
	 * @return jsonObject
	 * @throws Exception
	 * 返回码:
	 * 200:发送请求失败
	   201:没有有效网络连接
	   199:解析json错误
	   0:成功
	 */
	public static JSONObject RequestData(String urlPath,JSONObject jsonObject) throws Exception{
		JSONObject resultsjsonObject = null;
		HttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
		HttpConnectionParams.setSoTimeout(httpParameters, 6000);
		// A new client is built on every call, so no connection state is shared between requests.
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost httpPost = new HttpPost(urlPath);
		List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
		PrintLog.printLog("发送请求："+ jsonObject.toString());
		// The body is not raw JSON but input=<URL-encoded JSON text>.
		nameValuePair.add(new BasicNameValuePair("input", jsonObject.toString()));
		try {	
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair,"UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			// Only an exact 200 counts as success; any other status, such as 500 or 302, gives
			// REQUEST_RESULTS 201 and the body is never read.
			if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				resultsjsonObject = readInputStream(inputStream);
			}else {
				PrintLog.printLog("发送请求失败,无有效网络连接");
				resultsjsonObject = new JSONObject();
				resultsjsonObject.put("REQUEST_RESULTS", 201);
			}
		} catch(ConnectTimeoutException e){
			PrintLog.printLog("发送请求失败"+e);
			resultsjsonObject = new JSONObject();
			resultsjsonObject.put("REQUEST_RESULTS", 200);
		}catch (Exception e) {
			PrintLog.printLog("发送请求失败"+e);
			resultsjsonObject = new JSONObject();
			resultsjsonObject.put("REQUEST_RESULTS", 199);
		}
		return resultsjsonObject;
	}

	/**
	 * 解析json
	 * @param is
	 * @return 服务器返回的json
	 * @throws Exception
	 */
	private static JSONObject readInputStream(InputStream is) throws Exception {
		// Pre-set to 199, so a null stream or a body that is not JSON still returns an object that
		// has REQUEST_RESULTS.
		JSONObject resultsjsonObject = new JSONObject();
		resultsjsonObject.put("REQUEST_RESULTS", 199);
		if (is != null) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bout.write(buf, 0, len);
			}
			is.close();
			byte[] data = bout.toByteArray();

			try {
				// The bytes are decoded with the platform default charset; if parsing throws, the
				// placeholder object from above is what gets returned.
				resultsjsonObject = new JSONObject(new String(data));
				// Reads the same bytes a second time only to URL-decode them for the log (a lone % is
				// kept as it is); the JSON above is parsed from the raw, undecoded text.
				String msg1 = URLDecoder.decode(new String(bout.toByteArray()).replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
				PrintLog.printLog("服务器处理结果：" + msg1);
				// For example, the body {"code":0,"content":[...]} yields REQUEST_RESULTS 0 next
				// to the server's own keys. A missing or non-integer "code" throws here, and the
				// catch then sets 199 on the object that was already parsed.
				int code = resultsjsonObject.getInt("code");
				// Both branches leave REQUEST_RESULTS equal to the server code, so the early
				// return for 199 has the same result as falling through.
				if (code!= 199)
				{
					resultsjsonObject.put("REQUEST_RESULTS", code);
				}else {
					resultsjsonObject.put("REQUEST_RESULTS", 199);
					return resultsjsonObject;
				}
			} catch (Exception e) {
				PrintLog.printLog("解析服务器返回数据失败"+e);
				resultsjsonObject.put("REQUEST_RESULTS", 199);
				e.printStackTrace();
			}
		}else {
			resultsjsonObject.put("REQUEST_RESULTS", 199);
		}
		return resultsjsonObject;
	}
}
