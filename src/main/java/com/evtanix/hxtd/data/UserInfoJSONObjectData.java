/*
 * Caches per-user profile JSON in a process-wide static map and fetches it from the server through
 * HttpGetUserInfo when needed. A server reply counts only when REQUEST_RESULTS is 0. Its content
 * object is then stored under StringUtil.getJidByName(userName), while lookups use the name as
 * given.
 */
package com.evtanix.hxtd.data;

import com.evtanix.hxtd.http.HttpGetUserInfo;
import com.evtanix.hxtd.tools.StringUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoJSONObjectData {

	public static HashMap<String, JSONObject> contactDataMap = new HashMap<String, JSONObject>();
	
	/**
	 * 保存至Map
	 */
	public static void saveMapdata(String userName , JSONObject data)
	{
		contactDataMap.put(userName, data);
	}
	
	/**
	 * 获取用户信息，缓存中没有时从服务器获取
	 */
	public static JSONObject getUserInfoJSONObject(String userName , String hxid) {
		JSONObject object = contactDataMap.get(userName);
		if (object == null) {
			try {
				// Any exception from the request or from parsing is printed and leaves object
				// null, so callers must handle a null result.
				JSONObject result = HttpGetUserInfo.getUsetInfo(userName , hxid);
				if(result.getInt("REQUEST_RESULTS") == 0)
				{
					object =  result.getJSONObject("content");
					saveMapdata(StringUtil.getJidByName(userName), object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object;
	}
	
	
	public static JSONObject getMapUserInfoJSONObject(String userName)
	{
		return contactDataMap.get(userName);
	}
	
	/**
	 * Skips the cache and always asks the server, overwriting the cached entry when the reply
	 * succeeds.
	 */
	public static JSONObject getHttpUserInfoJSONObjectdata(String username , String hxid)
	{
		JSONObject jsonObject = null;
		try {
			JSONObject result = HttpGetUserInfo.getUsetInfo(username , hxid);
			if(result.getInt("REQUEST_RESULTS") == 0)
			{
				 jsonObject =  result.getJSONObject("content");
				 saveMapdata(StringUtil.getJidByName(username), jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
}
