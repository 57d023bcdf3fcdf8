/*
 * Posts a JSON parameter object to a URL and returns the server's JSON reply with an iskong flag
 * added, so callers can test one key instead of handling HTTP errors. A bad status, a timeout or
 * an unparsable body yields a new object whose only key is iskong set to 0.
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
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/*
 * 发送请求的类
 * input:需要发送请求的参数
 * path：请求的路径
 * 
 * */
@SuppressWarnings("deprecation")
public class SendTheRequest {
	
	public static JSONObject readPostsData(String path,final JSONObject jsonObject) throws Exception{
		JSONObject resultsjsonObject=null;
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(path);
		
		// Both limits are in milliseconds: 10 seconds to connect and 10 seconds without data while
		// reading.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //设置连接超时
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000); //设置请求超时		

		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		// The whole JSON text goes in a single form field named input; a null jsonObject throws
		// here, before the try block, so it reaches the caller.
		parameters.add(new BasicNameValuePair("input", jsonObject.toString()));
		try {
			post.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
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
				resultsjsonObject=new JSONObject(new String(datab));
				// A body without an integer code makes getInt throw, which the generic handler
				// turns into an iskong 0 object.
				int code =resultsjsonObject.getInt("code");
				String str=URLDecoder.decode(new String(outStream.toByteArray()).replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"); 
				if(code==0){
					//获取到数据
					resultsjsonObject.put("iskong", 1);
				}else{
					// A nonzero code still returns every field the server sent, with iskong 0
					// added.
					resultsjsonObject.put("iskong", 0);
				}
			}else{
				resultsjsonObject=new JSONObject();
				resultsjsonObject.put("iskong", 0);
			}
		} catch (ConnectTimeoutException c) {
			resultsjsonObject=new JSONObject();
			resultsjsonObject.put("iskong", 0);
		} catch (Exception e) {
			resultsjsonObject=new JSONObject();
			resultsjsonObject.put("iskong", 0);
		}
		return resultsjsonObject;
	}
}
