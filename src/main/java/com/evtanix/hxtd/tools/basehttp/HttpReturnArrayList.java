/*
 * Fetches a reply through HttpRequestData.RequestData and, only when its REQUEST_RESULTS is 0,
 * copies each element of its "content" array into a list; any other code gives an empty list.
 */
package com.evtanix.hxtd.tools.basehttp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpReturnArrayList {
	/**
	 * 返回json数组队列
	 * 如果返回码不是0，则返回一个空的队列
	 * @param urlPath,jsonObject
	 * @return arrayList
	 */
	public static ArrayList<JSONObject> getArrayList(String urlPath,JSONObject jsonObject)throws Exception{
		ArrayList<JSONObject> jsArrayList = new ArrayList<JSONObject>();
		JSONObject resultJSONObject=HttpRequestData.RequestData(urlPath,jsonObject);
		if (resultJSONObject.getInt("REQUEST_RESULTS") == 0) {
			// A success reply without a "content" array throws here instead of returning an empty
			// list.
			JSONArray jsonArray = resultJSONObject.getJSONArray("content");		
			for (int i = 0; i < jsonArray.length(); i++)
			{
				jsArrayList.add(jsonArray.getJSONObject(i));
			}
			return jsArrayList;
		}
		return jsArrayList;
	}
}
