/*
 * Turns an interest-group list reply into a list of raw JSON items, and builds the request body
 * that asks for it. The usual sequence is createJSONObject for the body, getGropJSONObject to send
 * it, then getGropList on the reply.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取兴趣组列表
 */
public class HttpGetGropsList {



	/**
	 * 解析兴趣组列表数据
	 */
	public ArrayList<JSONObject> getGropList(JSONObject resultJSONObject) throws Exception{
		ArrayList<JSONObject> gropList=new ArrayList<JSONObject>();
		// Only a REQUEST_RESULTS of 0 counts as success; any other code yields an empty list, not
		// an exception.
		if(resultJSONObject.getInt("REQUEST_RESULTS")==0){
			JSONArray jsonArray=resultJSONObject.getJSONArray("content");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject item=jsonArray.getJSONObject(i);
				gropList.add(item);
			}
		}
		return gropList;
	}



	/**
	 * 获取兴趣组列表数据
	 */
	public JSONObject getGropJSONObject(String serverUrl,JSONObject jsonObject) throws Exception{

		return HttpRequestData.RequestData(serverUrl,jsonObject);

	}

	/**
	 * 创建提交的 JSON对象
	 */
	public JSONObject createJSONObject(String userId){

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject = Urldata.getParameterJSONObject(jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}




}
