/*
 * Loads a list of posts from the server. readPostsData posts the parameter object as the form
 * field input and returns the raw body only for an HTTP 200 reply whose code is 0, and null for
 * other outcomes, including exceptions inside its try block. getUsePostsDataJson then reads the
 * content array of that body and copies each element's fields into a new PostsData, so a failed
 * request shows up as an empty list, not an error.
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

//这个类执行http的通信功能
public class UsePostsDataJson {
	
	/**
	 * 调用http请求，从服务端获取动态列表内容
	 * @param path 服务端发给客户端列表接口路径
	 * @param jsonObject1 客户端发给服务端的参数
	 * @throws Exception
	 */
	public static List<PostsData> getUsePostsDataJson(String path,final JSONObject jsonObject1) throws Exception{
		byte[] data=readPostsData(path, jsonObject1);
		List<PostsData> mlists=new ArrayList<PostsData>();
		if(data!=null){
			JSONObject jsonObject=new JSONObject(new String(data));
			// A code 0 reply without a content array throws here, out to the caller.
			JSONArray jsonArray=jsonObject.getJSONArray("content");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject2=jsonArray.getJSONObject(i);
				
			
				// Every key read from jsonObject2 is required: getString and getInt throw on a
				// missing key, so one incomplete element fails the whole call and no partial list
				// is returned.
				PostsData px=new PostsData();
				// ptId is read as a string and parsed, so a non-numeric value throws
				// NumberFormatException and aborts the whole list.
				px.setPtId(Integer.parseInt(jsonObject2.getString("ptId")));
				px.setUserId(jsonObject2.getInt("userId"));
				px.setCreateTimeStamp(jsonObject2.getString("createTimeStamp"));
				px.setBudget(jsonObject2.getString("budget"));
				px.setCoordinate(jsonObject2.getString("coordinate"));
				px.setTo(jsonObject2.getString("to"));
				px.setFrom(jsonObject2.getString("from"));
				px.setStartDate(jsonObject2.getString("startDate"));
				px.setVariabled(jsonObject2.getInt("variabled"));
				px.setTravelDays(jsonObject2.getInt("travelDays"));
				px.setEndDate(jsonObject2.getString("endDate"));
				px.setPictures(jsonObject2.getString("pictures"));
				px.setSmallPic(jsonObject2.getString("smallPic"));
				px.setAlias(jsonObject2.getString("alias"));
				px.setAvatar(jsonObject2.getString("avatar"));
				px.setSex(jsonObject2.getInt("sex"));
				px.setAge(jsonObject2.getInt("age"));
				px.setInterestCount(jsonObject2.getString("interestCount"));
				px.setVariabled(jsonObject2.getInt("variabled"));
			mlists.add(px);
			}
		}
		return mlists;
	}
	
	
		/**
		 * Builds a fresh client on each call, so no connection state is shared between requests;
		 * timeouts are 10 seconds each for connecting and for reading.
		 */
		public static byte[] readPostsData(String path,final JSONObject jsonObject) throws Exception{
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(path);
			
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //设置连接超时
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000); //设置请求超时		

			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			// A null jsonObject throws here, outside the try block, so it reaches the caller
			// rather than becoming null.
			parameters.add(new BasicNameValuePair("input", jsonObject.toString()));
			
			try {
				post.setEntity(new UrlEncodedFormEntity(parameters,"UTF-8"));
				HttpResponse response=client.execute(post);
			
				StatusLine status=response.getStatusLine();
				if(status!=null&&status.getStatusCode()==HttpStatus.SC_OK){
				
					HttpEntity entity=response.getEntity();
					ByteArrayOutputStream outStream=new ByteArrayOutputStream();
					byte[] data=new byte[1024];
					int len=0;
					InputStream inputStream=entity.getContent();
					while((len=inputStream.read(data))!=-1){
						outStream.write(data,0,len);
					}
		
					byte[ ] datab=outStream.toByteArray();
					JSONObject resultsjsonObject=new JSONObject(new String(datab));
					int code =resultsjsonObject.getInt("code");
					String str=URLDecoder.decode(new String(outStream.toByteArray()).replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"); 
					if(code==0){
						//获取到数据
						return datab;
					}
					return null;
				}
			} catch (ConnectTimeoutException c) {
				return null;
			} catch (Exception e) {
				// Unlike UseDataJson, every other exception, including a socket read timeout or a
				// body without code, is swallowed into null.
				return null;
			}
			return null;
	}
}
