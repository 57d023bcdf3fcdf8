/*
 * Uploads registration or profile data with an optional picture and returns the server's code or a
 * local failure code. uploadPicture builds a multipart body when an image path is given and a
 * plain form body otherwise; in both cases the JSON goes in a field named input. On HTTP 200 the
 * body goes to readInputStream, which returns the code field of the JSON reply.
 */
package com.solmemex.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 提交注册数据到服务器
 * */
public class RegisteredHttp {

	/**
	 * 修改上传图片
	 * 
	 * @param url 路径
	 * @param bitmapurl 图片路径
	 * @param jsonObject 单个Json输出
	 * @return 服务器返回码，2我方异常，3请求失败
	 * */
	@SuppressWarnings("deprecation")
	public static int uploadPicture(String url, String bitmapurl,
			JSONObject jsonObject) {
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(url);
		MultipartEntity mpEntity = new MultipartEntity();
		// With a path, the file is sent as the part source, typed image/jpeg, next to the JSON as
		// a UTF-8 text part.
		if (bitmapurl != null) {
			File file = new File(bitmapurl);
			ContentBody cbFile = new FileBody(file, "image/jpeg");

			mpEntity.addPart("source", cbFile);
			ContentBody cbMessage = null;
			try {
				cbMessage = new StringBody(jsonObject.toString(), Charset.forName("UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			mpEntity.addPart("input", cbMessage);
			// 向客户端发送请求
			httppost.setEntity(mpEntity);

		} else {
			// Without a picture, the JSON is url-encoded in UTF-8 as the single form field input.
			List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
			String message = jsonObject.toString();
			System.out.println("发送没有图片的数据：" + message);
			nameValuePair.add(new BasicNameValuePair("input", message));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePair,
						HTTP.UTF_8));// 设置编码
			} catch (UnsupportedEncodingException e) {
				// 处理请求发生异常
				// 请求失败
				e.printStackTrace();
			}
		}

		// Return codes: the server's code on success, 2 for a missing entity or an I/O failure, 3
		// for a non-200 status or a protocol error.
		try {
			// 执行
			HttpResponse response = httpclient.execute(httppost);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
				// Request 提交成功并成功在服务端处理返回，且在服务端无异常
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					return readInputStream(entity.getContent());
				} else {
					return 2;
				}
			} else {
				// 请求失败
				return 3;
			}

		} catch (ClientProtocolException e) {
			// 处理请求发生异常
			// 请求失败
			e.printStackTrace();
			// Reached only for ClientProtocolException, which is a subclass of IOException and
			// must be caught before it; other I/O errors, such as timeouts, fall through to 2.
			return 3;
		} catch (IOException e) {
			// 处理请求发生异常
			// 请求失败
			e.printStackTrace();
			return 2;
		}
	}

	/**
	 * 解析服务器返回的结果
	 * 
	 * @return 服务器返回码，解析失败时为2，输入流为空时为3
	 * */
	private static int readInputStream(InputStream is) throws IOException {
		if (is != null) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bout.write(buf, 0, len);
			}
			is.close();
			byte[] data = bout.toByteArray();
			// Defaults to 2, which is returned when the body is not JSON or has no integer code.
			int code = 2;

			try {
				JSONObject reply = new JSONObject(new String(data));
				code = reply.getInt("code");
				// code is assigned before this decode, so a decoding failure still returns the
				// parsed code.
				URLDecoder.decode(new String(bout.toByteArray()),"utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return code;
		}
		// 3 here means the entity gave no stream.
		return 3;
	}

}
