/*
 * Fetches one user's profile. getUsetInfo builds a body holding the target userId and the
 * logged-in currentUser, posts it to Urldata.USER_INFO, and returns the raw reply without checking
 * its result code.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetUserInfo {

	public String[] jsonobjectKey = {"","","","","",""};


	/**
	 * 获取用户信息
	 */
	public static JSONObject getUsetInfo(String userId,String currentUser) throws Exception{

		JSONObject jsonObject = getUserInfoJSONObject(userId,currentUser);   //创建请求的json对象 封装

		return HttpRequestData.RequestData(Urldata.USER_INFO,jsonObject);

	}


	/**
	 * 创建请求的json对象
	 */
	public static JSONObject getUserInfoJSONObject(String userId,String currentUser){

		JSONObject jsonObject = new JSONObject();

		try {

			jsonObject.put("userId", userId);
			jsonObject.put("currentUser", currentUser);  //当前登录的用户
			jsonObject = Urldata.getParameterJSONObject(jsonObject);

		} catch (JSONException e) {
			// On a put failure, the body is returned as built so far, without the Urldata
			// wrapping.
			e.printStackTrace();
		}

		return jsonObject;

	}

}
