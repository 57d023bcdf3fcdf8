/*
 * Uploads album pictures with a caption. createJSONObject nests userId and the emoji-filtered
 * content under a content key beside an authcode, and PublishPictures sends that with the
 * bitmapurl list to Urldata.Released_albums.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.EmojiFilter;
import com.evtanix.hxtd.tools.basehttp.HttpSubmitData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	发布图片的地址。
 *
 */
public class HttpPublishPictures {

	public int PublishPictures(ArrayList<String> bitmapurl ,int userId , String content){

		JSONObject jsonObject = createJSONObject(userId,content);

		return HttpSubmitData.submitMoreBitmapData(Urldata.Released_albums,bitmapurl,jsonObject);
	}


		/**
	 * 创建提交的 JSON对象
	 */
	public JSONObject createJSONObject(int userId , String content){

		JSONObject contentJsonObject = new JSONObject();
		// The outer object is built here directly, rather than through
		// Urldata.getParameterJSONObject as the other request builders do.
		JSONObject submitJsonObject = new JSONObject();

		try {

			contentJsonObject.put("userId", userId);
			contentJsonObject.put("content", EmojiFilter.filterEmoji(content));

			submitJsonObject.put("authcode","YOUR_AUTH_CODE");
			submitJsonObject.put("content",contentJsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}


		return submitJsonObject;
	}

}
