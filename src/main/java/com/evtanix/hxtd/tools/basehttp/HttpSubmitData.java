/*
 * Sends a JSON object to a URL by POST, optionally with image files, and returns either the
 * server's integer "code" or a local failure code. When images are given, the two bitmap methods
 * build a multipart body: file parts named "source" and the JSON as a text part named "input".
 * Otherwise they send a URL-encoded form with the single field "input", which is the only format
 * submitData uses. Each method runs its own request and, on an HTTP 200 with a body, passes the
 * stream to readInputStream, which reads the whole body, parses it and returns its "code".
 * Failures become 199, 200 or 201 instead of being thrown, and the mapping differs slightly
 * between methods.
 */
package com.evtanix.hxtd.tools.basehttp;

import com.evtanix.hxtd.tools.printlog.PrintLog;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpSubmitData {
	
	/**
	 * 提交图片及数据json
	 * @param url,bitmapurl,jsonObject
	 * @return resultcode
	 */
	@SuppressWarnings("unused")
	public static int submitBitmapData(String url,String bitmapurl,JSONObject jsonObject) {
		// 199 is also the result when the body cannot be built, because the method then returns
		// before any request is sent.
		int code = 199;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);// 设置连接超时和 Socket 超时
		HttpConnectionParams.setSoTimeout(httpParameters, 6000);// 设置连接超时和 Socket 超时
		HttpClient httpclient = new DefaultHttpClient(httpParameters);// 定义http请求对象
		HttpPost httppost = new HttpPost(url);
		MultipartEntity mpEntity = new MultipartEntity();// 文件传输
		// A null path selects the plain form body; a non-null path is not checked for existence
		// here.
		if (!(bitmapurl == null))
		{
			PrintLog.printLog("发送的图片所在地址："+bitmapurl);
			File file = new File(bitmapurl);
			// Every attachment is labelled image/jpeg, whatever the file's actual type.
			ContentBody cbFile = new FileBody(file, "image/jpeg");// 表示源数据文件
			mpEntity.addPart("source", cbFile); 
			ContentBody cbMessage;
			try {
				cbMessage = new StringBody(jsonObject.toString(), Charset.forName("UTF-8"));
				PrintLog.printLog("发送数据："+jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return code;
			}
			mpEntity.addPart("input", cbMessage);// 表述实际提交
			// 添加用于传输的数据
			httppost.setEntity(mpEntity);
		}
		else
		{
			//没有图片的数据
			List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
			String str = jsonObject.toString();
			PrintLog.printLog("发送没有图片的数据："+str);
			nameValuePair.add(new BasicNameValuePair("input", str));
			// 添加用于传输的数据
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePair,"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return code;
			}
		}
		HttpResponse response;// 定义服务器返回值
		try {
			response = httpclient.execute(httppost);
			StatusLine statusLine = response.getStatusLine();// 获取请求对象中的响应行对象
			// In this method, a 200 with a body gives the server code, a 200 without a body gives
			// 199, and any other status gives 200.
			if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();// 转换取得实体
				if (entity != null) {
					InputStream inputStream = entity.getContent();// 取得请求内容
					code = readInputStream(inputStream);// 服务器返回码
					
				} else {
					code = 199;
					PrintLog.printLog("网络超时");
				}
			} else {
				code = 200;// 200发送请求失败
				PrintLog.printLog("网络超时");
			}
		} catch (ConnectTimeoutException e) {
			code = 200;// 200发送请求失败
			PrintLog.printLog("网络超时"+e);
			e.printStackTrace();
		} catch (IOException e) {
			code = 199;// 199发送请求失败
			PrintLog.printLog("发送请求失败"+e);
			e.printStackTrace();
		}
		return code;
	}
	
	/**
	 * 提交多张图片及数据json
	 * @param url,bitmapurl,jsonObject
	 * @return resultcode
	 */
	@SuppressWarnings("deprecation")
	public static int submitMoreBitmapData(String url,ArrayList<String> bitmapurl,JSONObject jsonObject)
	{
		int code = 199;
		// Unlike the other two methods, this client gets no connect or socket timeout, only an
		// HTTP/1.1 protocol setting.
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(url);
		// An empty list falls back to the form body, so submitting with no images is encoded the
		// same way as in submitData.
		if (bitmapurl.size()>0)
		{
			MultipartEntity mpEntity = new MultipartEntity();// 文件传输
			
			for (String str : bitmapurl)
			{
				PrintLog.printLog("发送的图片所在地址："+str);
				File file = new File(str);
				ContentBody cbFile = new FileBody(file, "image/jpeg");// 表示源数据文件
				// All files share the part name "source", so three paths produce three "source"
				// parts in list order, followed by one "input" part.
				mpEntity.addPart("source", cbFile); 
			}
			
			ContentBody cbMessage;
			try {
				cbMessage = new StringBody(jsonObject.toString(), Charset.forName("UTF-8"));
				PrintLog.printLog("发送数据："+jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return code;
			}
			mpEntity.addPart("input", cbMessage);// 表述实际提交
			// 添加用于传输的数据
			httppost.setEntity(mpEntity);
		}
		else
		{
			//没有图片的数据
			List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
			String str = jsonObject.toString();
			PrintLog.printLog("发送没有图片的数据："+str);
			nameValuePair.add(new BasicNameValuePair("input", str));
			// 添加用于传输的数据
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePair,"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return code;
			}
		}
		HttpResponse response;// 定义服务器返回值
		try {
			response = httpclient.execute(httppost);
			StatusLine statusLine = response.getStatusLine();// 获取请求对象中的响应行对象
			if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();// 转换取得实体
				if (entity != null) {
					InputStream inputStream = entity.getContent();// 取得请求内容
					code = readInputStream(inputStream);// 服务器返回码
					
				} else {
					code = 199;
					PrintLog.printLog("网络超时");
				}
			} else {
				code = 200;// 200发送请求失败
				PrintLog.printLog("网络超时");
			}
		} catch (ConnectTimeoutException e) {
			code = 200;// 200发送请求失败
			PrintLog.printLog("网络超时"+e);
			e.printStackTrace();
		} catch (IOException e) {
			code = 199;// 199发送请求失败
			PrintLog.printLog("发送请求失败"+e);
			e.printStackTrace();
		}
		return code;
	}
	/**
	 * 发送post请求
	 * @param urlPath
	 * @param jsonObject
	 * @return int
	 * 返回码:200:发送请求失败
	    201:没有有效网络连接
	   199:解析json错误
	   0:成功
	 * @throws Exception
	 */
	public static int submitData(String urlPath, JSONObject jsonObject) throws Exception {
		// Starts at 201 and stays there both for a non-200 status and for a 200 with no body,
		// whereas the bitmap methods report 200 and 199 for those cases.
		int code = 201;// 201没有有效网络连接
		HttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
		HttpConnectionParams.setSoTimeout(httpParameters, 6000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost httpPost = new HttpPost(urlPath);
		List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
		PrintLog.printLog("发送请求："+ jsonObject.toString());
		nameValuePair.add(new BasicNameValuePair("input", jsonObject.toString()));
		try {	
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair,"UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// 取得请求内容
					InputStream inputStream = entity.getContent();
					code = readInputStream(inputStream);
					
				} else {
					PrintLog.printLog("网络超时");
				}
			}else {
				PrintLog.printLog("发送请求失败,无有效网络连接");
			}
		} catch(ConnectTimeoutException e){
			code = 200;
			PrintLog.printLog("连接超时"+e);
		}catch (Exception e) {
			code = 199;
			PrintLog.printLog("发送请求失败"+e);
		}
		return code;
	}
	/**
	 * 解析json
	 * @param is
	 * @return 服务器返回码
	 * @throws IOException
	 */
	private static int readInputStream(InputStream is) throws IOException {
		// Default for a body that is read but cannot be parsed, or that lacks an integer "code".
		int code = 199;// 199解析json失败
		String setString = null;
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
				setString = new String(data);
				JSONObject jsonObject = new JSONObject(setString);
				// The code is taken before the log text is built. If URL-decoding the body for the
				// log then throws (for example on a % not followed by two hex digits), the catch
				// below still returns the server's code.
				code = jsonObject.getInt("code");
				String msg1 = URLDecoder.decode(new String(bout.toByteArray()), "utf-8");
				PrintLog.printLog("服务器返回的结果：" + msg1);
				
			} catch (Exception e) {
				e.printStackTrace();
				PrintLog.printLog("服务器返回的结果出错："+code);
				return code;
			}
		}else {
			// A null stream gives 200 here, while the JSON-returning reader in HttpRequestData
			// reports 199 for the same case.
			code = 200;
		}
		return code;
	}
}
