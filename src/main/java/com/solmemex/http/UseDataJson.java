/*
 * Fetches a JSON reply by posting the parameter object as the form field input, in two layers.
 * readPostsData performs the request and returns the raw body only when the status is 200 and the
 * body's code is 0; getUseDataJson parses those bytes again and tags the result with iskong 1, or
 * returns a bare object with iskong 0 when the bytes are null.
 */
package com.solmemex.http;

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
import org.json.JSONObject;

//这个类执行http的通信功能
public class UseDataJson {
	
	/**
	 * 调用http请求，从服务端获取内容
	 * @param path 服务端发给客户端列表接口路径
	 * @param jsonObject 客户端发给服务端的参数
	 * @throws Exception
	 */
	public static JSONObject getUseDataJson(String path,final JSONObject jsonObject) throws Exception{
		JSONObject object;
		byte[] data=readPostsData(path, jsonObject);
		// Null covers a non-200 status, a nonzero code and a connect timeout; other failures
		// arrive as a RuntimeException instead.
		if(data==null){
			object=new JSONObject();
			object.put("iskong", 0);
		}else{
			object=new JSONObject(new String(data));
			object.put("iskong", 1);
		}
		return object;
	}
	
	
		public static byte[] readPostsData(String path,final JSONObject jsonObject) throws Exception{
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(path);
			
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //设置连接超时
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000); //设置请求超时		

			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("input", jsonObject.toString()));
			try {
				// The form body is UTF-8 encoded, as in the other request classes, so non-ASCII
				// input reaches the server intact.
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
					// The body is parsed here only to read code; the caller parses the same bytes
					// a second time.
					JSONObject resultsjsonObject=new JSONObject(new String(datab));
					// A missing or non-integer code throws, which the generic handler rethrows
					// wrapped in a RuntimeException.
					int code =resultsjsonObject.getInt("code");
					String str=URLDecoder.decode(new String(outStream.toByteArray()).replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"); 
					if(code==0){
						//获取到数据
						return datab;
					}
					return null;
				}
			} catch (ConnectTimeoutException c) {
				// ConnectTimeoutException is an IOException, so it must be caught before the
				// generic handler to be mapped to null rather than rethrown.
				return null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return null;
	}
}
