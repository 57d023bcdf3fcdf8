/*
 * Publishes a new post. createJSONObject gathers route, dates, budget, text, user and location
 * into a wrapped JSON body, and posting sends it with the bitmapurl list via
 * HttpSubmitData.submitMoreBitmapData, returning that call's int result.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.EmojiFilter;
import com.evtanix.hxtd.tools.basehttp.HttpSubmitData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	发布贴子数据处理
 *
 */
public class HttpPosting {


	public HttpPosting(){}

	public int posting(ArrayList<String> bitmapurl ,String to , String from , String startDate , String travelDays ,
					   String budget , String content , String userId, String ip ,String coordinate, int variabled){

		JSONObject submitJSONObject = createJSONObject(to,from,startDate,travelDays,budget,content,userId,ip,coordinate,variabled);

		return HttpSubmitData.submitMoreBitmapData(Urldata.submit_post,bitmapurl,submitJSONObject);
	}

		/**
	 * 创建提交的 JSON对象
	 */
	public JSONObject createJSONObject(String to , String from , String startDate , String travelDays ,
									   String budget , String content , String userId, String ip ,String coordinate, int variabled){

		JSONObject jsObject = new JSONObject();

		// A null coordinate makes coordinate.equals throw NullPointerException, which escapes
		// because only JSONException is caught.
		try {
			jsObject.put("to", to);
			jsObject.put("from", from);
			jsObject.put("startDate", startDate);
			jsObject.put("travelDays", travelDays);
			jsObject.put("budget", budget);
			// Filtered with filterEmoji2, while HttpPublishPictures uses filterEmoji.
			jsObject.put("content", EmojiFilter.filterEmoji2(content));
			jsObject.put("userId", userId);
			jsObject.put("ip", "");
			// 定位提示文字不作为坐标提交
			if(coordinate.equals("地理位置") || coordinate.equals("正在获取") || coordinate.equals("获取失败"))
				coordinate = "";
			jsObject.put("coordinate",coordinate);
			// variabled goes in as an int, while travelDays and budget go in as the strings
			// passed.
			jsObject.put("variabled",variabled);


			jsObject = Urldata.getParameterJSONObject(jsObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}


		return jsObject;
	}

}
