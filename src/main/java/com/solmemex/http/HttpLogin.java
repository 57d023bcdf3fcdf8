/*
 * Sends a login or registration request to a fixed server address and turns the reply into an
 * integer code. login wraps the JSON built by createJSONObject in one form field named input and
 * posts it. On HTTP 200 it hands the body to readInputStream, which reads the server's code and
 * stores the returned userId in hxidString. Callers read hxidString after login returns; it keeps
 * its previous value when the reply has no userId.
 */
package com.solmemex.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * */
public class HttpLogin {
	/**
	 * Null until a reply containing content.userId has been parsed.
	 */
	public String hxidString;//登录成功后，返回自己的环信id
	
	/**
	 * @return 服务器返回码，1为失败，200为连接超时
	 * */
	public int login(String userName,String passWord,String alias,String avatar,int registerType) {
		// 创建一个客户端请求对象实例
		HttpClient httpClient = new DefaultHttpClient();
		// 创建HttpPost请求对象实例，并指定具体url路径
		HttpPost httpPost = new HttpPost("http://203.0.113.5:8989/hxApi/0208.json");// 请求地址
		// 设置连接的等待时间
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10 * 1000);
		// 设置读取超时时间
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10 * 1000);
		// 设置我们的请求参数
		List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
		// 装载请求参数
		nameValuePair.add(new BasicNameValuePair("input", createJSONObject(
				userName, passWord, alias, avatar, registerType).toString()));
		// Both timeouts are 10 seconds. A connect timeout returns 200, a non-200 status or any
		// other exception returns 1, and otherwise the server's own code is returned.
		try {
			// 为当前请求对象设置参数实体对象
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));// 设置编码
			// 执行http请求
			HttpResponse response = httpClient.execute(httpPost);
			// 获取响应状态
			StatusLine statusLine = response.getStatusLine();
			if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
				// Request 提交成功并成功获取到response数据
				HttpEntity entity = response.getEntity();
				return readInputStream(entity.getContent());
			}else {
				System.out.println("发送失败");
			}
		} catch (ConnectTimeoutException e) {
			//连接服务器失败
			System.out.println("发送失败ConnectTimeoutException"+e);
			return 200;
		}catch (Exception e) {
			System.out.println("发送失败"+e);
		}
		return 1;
	}
	/**
	 * 解析服务器反回的结果
	 * @return 服务器返回码，解析失败时为1
	 * */
	private int readInputStream(InputStream is) throws IOException {
		// A null stream gives 1 without any parsing.
		if (is != null) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ( (len = is.read(buf)) != -1 ) {
				bout.write(buf, 0, len);
			}
			is.close();
			byte[] data = bout.toByteArray();
			// Defaults to 1: a body that is not JSON, or one without msg, returns 1, because
			// getString throws before code is read.
			int code = 1;
			try {
				JSONObject reply = new JSONObject(new String(data));
				reply.getString("msg");
				code = reply.getInt("code");
				// 获取解析出来的 content 数据
				JSONObject content=reply.getJSONObject("content");
				hxidString=content.getString("userId");
				String test = URLDecoder.decode(new String(bout.toByteArray()), "utf-8");
				System.out.println("服务器处理返回结果："+test);
			} catch (Exception e) {
				System.out.println("服务器处理返回结果："+e);
				e.printStackTrace();
			}
			return code;
		}
		return 1;
	}

	/**
	 * @param userName
	 * @param passWord
	 * @param alias
	 * @param avatar
	 * @param registerType
	 * @return JSONObject
	 * */
	public JSONObject createJSONObject(String userName, String passWord,
			String alias, String avatar, int registerType) {
		// The envelope is authcode plus content holding userName, passWord, alias, avatar and
		// registerType; null is returned if any put throws JSONException.
		JSONObject jsonObject = new JSONObject();
		// content内容
		JSONObject jsonMessageObject;
		try {
			jsonMessageObject = new JSONObject();
			jsonMessageObject.put("userName", userName);
			jsonMessageObject.put("passWord", passWord);
			jsonMessageObject.put("alias", alias);
			jsonMessageObject.put("avatar", avatar);
			jsonMessageObject.put("registerType", registerType);

			// 封装到jsonObject中
			jsonObject.put("authcode", HttpTools.authcode);
			jsonObject.put("content", jsonMessageObject);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

}
