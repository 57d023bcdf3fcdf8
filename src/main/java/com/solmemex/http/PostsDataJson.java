/*
 * Fetches posts from a server as JSON and maps them into PostsData objects. Two pairs of methods
 * work alike. readParse and readPostsData post one form field named input, holding authcode and a
 * content object, and return the raw reply bytes. getListPostsData and getPostsData parse those
 * bytes. The list request pages by maxId, sinceId and offset, and the single request is keyed by
 * ptId.
 */
package com.solmemex.http;

import com.evtanix.hxtd.data.PostsData;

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
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 旅游资源信息Json接口
 * */
public class PostsDataJson {
	
	/**
	 * 获取周围的发现资源
	 * */
	public static List<PostsData> getListPostsData(String urlPath, int maxId,
			int sinceId, int offset) throws Exception {
		// Each element of the content array becomes one PostsData. getInt and getString throw on a
		// missing key, so one incomplete item aborts the whole call rather than being skipped.
		List<PostsData> mlists = new ArrayList<PostsData>();
		byte[] data = readParse(urlPath, maxId, sinceId, offset);
		JSONObject object = new JSONObject(new String(data));
		JSONArray array = object.getJSONArray("content");
		// An empty content array yields an empty list.
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			PostsData postsData = new PostsData();
			postsData.setPtId(item.getInt("ptId"));
			postsData.setUserId(item.getInt("userId"));
			postsData.setCreateTimeStamp(item.getString("createTimeStamp"));
			postsData.setBudget(item.getString("budget"));
			postsData.setCoordinate(item.getString("coordinate"));
			postsData.setTo(item.getString("to"));
			postsData.setFrom(item.getString("from"));
			postsData.setStartDate(item.getString("startDate"));
			postsData.setVariabled(item.getInt("variabled"));
			postsData.setTravelDays(item.getInt("travelDays"));
			postsData.setEndDate(item.getString("endDate"));
			postsData.setPictures(item.getString("pictures"));
			postsData.setSmallPic(item.getString("smallPic"));
			postsData.setAlias(item.getString("alias"));
			postsData.setAvatar(item.getString("avatar"));
			postsData.setSex(item.getInt("sex"));
			postsData.setAge(item.getInt("age"));
			postsData.setInterestCount(item.getString("interestCount"));
			postsData.setVariabled(item.getInt("variabled"));
			mlists.add(postsData);
		}
		return mlists;
	}

	public static byte[] readParse(String urlPath, int maxId, int sinceId,
			int offset) throws Exception {
		// Returns the reply body on HTTP 200, and null on any other status or a connect timeout.
		// Every other exception, including a read timeout, is rethrown wrapped in a
		// RuntimeException.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(urlPath);
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10 * 1000);// 设置连接的等待时间
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10 * 1000);// 设置读取超时时间
		List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
		JSONObject jsonMessageObject = new JSONObject();
		jsonMessageObject.put("maxId", maxId);
		jsonMessageObject.put("sinceId", sinceId);
		jsonMessageObject.put("offset", offset);
		JSONObject jsonObject = new JSONObject();
		String authcode = "YOUR_AUTH_CODE";
		jsonObject.put("authcode", authcode);
		jsonObject.put("content", jsonMessageObject);
		nameValuePair.add(new BasicNameValuePair("input", jsonObject.toString()));
		HttpResponse response = null;
		try {
			// No charset is passed, so the form is encoded with the library's default charset
			// rather than the UTF-8 that HttpLogin sets.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			response = httpClient.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
				// Request 提交成功并成功在服务端处理返回，且在服务端无异常
				HttpEntity entity = response.getEntity();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] data=new byte[1024];
				int len = 0;
				InputStream inputStream = entity.getContent();
				while ((len = inputStream.read(data)) != -1) {
					outStream.write(data, 0, len);
				}
				byte[] bs = outStream.toByteArray();
				// The regex turns any % not followed by two hex digits into %25, so URLDecoder
				// does not throw on a stray percent sign. For example, 50%off becomes 50%25off and
				// decodes to 50%off, while %41 is left as is.
				URLDecoder.decode(new String(bs).replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
				return bs;
			}
		} catch (ConnectTimeoutException e) {
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	/**
	 * 获取某一条发现的资源
	 * */
	public static PostsData getPostsData(String urlPath, int ptid) throws Exception {
		// kong is 0 when readPostsData returned null (non-200 status or connect timeout) and 1
		// when a body was parsed, so callers can tell a missing post from a loaded one.
		PostsData postsData = new PostsData();
		byte[] data = readPostsData(urlPath, ptid);
		if (data == null) {
			postsData.setKong(0);
		} else {
			postsData.setKong(1);
			JSONObject object = new JSONObject(new String(data));
			// The post sits under the top-level content key and has its own content field holding
			// the text. Unlike the list parser, this one does not set ptId.
			JSONObject item = object.getJSONObject("content");
			postsData.setUserId(item.getInt("userId"));
			postsData.setCreateTimeStamp(item.getString("createTimeStamp"));// 发布时间
			postsData.setContent(item.getString("content"));// 发现内容
			postsData.setBudget(item.getString("budget"));// 预算
			postsData.setCoordinate(item.getString("coordinate"));// 坐标
			postsData.setTo(item.getString("to"));// 去哪
			postsData.setFrom(item.getString("from"));// 出发地
			postsData.setStartDate(item.getString("startDate"));// 开始时间
			postsData.setVariabled(item.getInt("variabled"));// 旅游与资源标识
			postsData.setTravelDays(item.getInt("travelDays"));// 行程天数
			postsData.setEndDate(item.getString("endDate"));// 结束行程时间
			postsData.setPictures(item.getString("pictures"));// 图片路径
			postsData.setSmallPic(item.getString("smallPic"));// 小图片路径
			postsData.setAlias(item.getString("alias"));// 昵称

			postsData.setAvatar(item.getString("avatar"));// 头像
			postsData.setSex(item.getInt("sex"));// 性别
			postsData.setAge(item.getInt("age"));// 年龄

			postsData.setInterestCount(item.getString("interestCount"));// 感兴趣数量
		}
		return postsData;
	}

	/**
	 * Same request and error handling as readParse, except that the content object carries only
	 * ptId.
	 */
	public static byte[] readPostsData(String urlPath, int ptId) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(urlPath);
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10 * 1000);// 设置连接的等待时间
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10 * 1000);// 设置读取超时时间
		List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
		JSONObject jsonMessageObject = new JSONObject();
		jsonMessageObject.put("ptId", ptId);
		JSONObject jsonObject = new JSONObject();
		String authcode = "YOUR_AUTH_CODE";
		jsonObject.put("authcode", authcode);
		jsonObject.put("content", jsonMessageObject);
		nameValuePair.add(new BasicNameValuePair("input", jsonObject.toString()));
		HttpResponse response = null;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			response = httpClient.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] data=new byte[1024];
				int len = 0;
				InputStream inputStream = entity.getContent();
				while ((len = inputStream.read(data)) != -1) {
					outStream.write(data, 0, len);
				}
				byte[] bs = outStream.toByteArray();
				// Same stray-% escaping as in readParse before decoding.
				URLDecoder.decode(new String(bs).replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
				return bs;
			}
		} catch (ConnectTimeoutException e) {
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return null;
	}
}
