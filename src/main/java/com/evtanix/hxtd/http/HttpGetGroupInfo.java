/*
 * Builds the request body for one group's details: the groupId is put in a JSON object, which
 * Urldata.getParameterJSONObject then wraps.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetGroupInfo {

	/**
	 * 创建提交的 JSON对象
	 */
	public JSONObject createJSONObject(String groupId){

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("groupId", groupId);
			jsonObject = Urldata.getParameterJSONObject(jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}


}
