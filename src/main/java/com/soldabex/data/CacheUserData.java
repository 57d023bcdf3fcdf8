/*
 * Caches user detail JSON in two places: a private SharedPreferences file keyed by user id, and a
 * static in-memory map. getInstance must run first, because it sets the shared preferences field
 * that savedata and getJSONObjectdata read. On a map miss, getMapdata posts the body from
 * createJSONObject to a details endpoint and caches the reply's "content" only when "iskong" is 1;
 * gethttpMapdata always asks the server.
 */
package com.soldabex.data;

import android.app.Activity;
import android.content.SharedPreferences;

import com.evtanix.hxtd.tools.StringUtil;
import com.solmemex.http.UseDataJson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheUserData {
	public static CacheUserData cacheUserData;
	/**
	 * Stays null until the first getInstance call, so the instance methods throw
	 * NullPointerException before then.
	 */
	public static SharedPreferences UserDataPreferences;
	public static HashMap<String, JSONObject> contactDataMap = new HashMap<String, JSONObject>();

	public CacheUserData(Activity activity) {

	}

	/**
	 * Only the first call uses its activity, to create the instance and open the "CacheUserData"
	 * preferences; later calls ignore the argument.
	 */
	public static CacheUserData getInstance(Activity activity) {
		if (cacheUserData == null) {
			cacheUserData = new CacheUserData(activity);
			UserDataPreferences = activity.getSharedPreferences("CacheUserData",
					Activity.MODE_PRIVATE);
		}
		return cacheUserData;
	}

	/**
	 * Replaces any earlier entry for the same id; commit writes synchronously before returning.
	 */
	public void savedata(String userid, JSONObject jsonObject) {
		SharedPreferences.Editor edit = UserDataPreferences.edit();
		edit.putString(userid, jsonObject.toString());
		edit.commit();
	}

	/**
	 * Returns null both when no entry exists and when the stored text fails to parse.
	 */
	public JSONObject getJSONObjectdata(String from_userid) {
		String datastr = UserDataPreferences.getString(from_userid, null);
		JSONObject jsonObject = null;
		if (datastr != null) {
			try {
				jsonObject = new JSONObject(datastr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	public static void saveMapdata(String from_userid, JSONObject jsonObject) {
		contactDataMap.put(from_userid, jsonObject);
	}

	public static JSONObject getMapdata(String from_userid) {

		JSONObject jsonObject = contactDataMap.get(from_userid);
		if (jsonObject == null) {

			try {

				// 缓存中没有时从服务器获取用户详情
				JSONObject hxContent = UseDataJson
						.getUseDataJson(
								"http://203.0.113.5:8989/hxApi/0203.json",
								createJSONObject(from_userid));
				// Any other "iskong" value caches nothing and returns null, so the next call
				// repeats the request.
				if (hxContent.getInt("iskong") == 1) {

					jsonObject = hxContent.getJSONObject("content");
					saveMapdata(from_userid, jsonObject);
				}

			} catch (Exception e) {

				// Any failure, such as a missing field, is only printed and the method returns
				// null.
				e.printStackTrace();

			}

		}
		return jsonObject;
	}

	public static JSONObject getMapdata2(String from_userid) {

		return contactDataMap.get(from_userid);
	}

	public static JSONObject gethttpMapdata(String from_userid) {
		JSONObject jsonObject = null;
		try {

			JSONObject hxContent = UseDataJson.getUseDataJson(
					Urldata.FRIENDS_DETAILS, createJSONObject(from_userid));
			if (hxContent.getInt("iskong") == 1) {

				jsonObject = hxContent.getJSONObject("content");
				// The entry is keyed by StringUtil.getJidByName(from_userid), not by the id that
				// was passed in.
				saveMapdata(StringUtil.getJidByName(from_userid), jsonObject);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return jsonObject;

	}

	/**
	 * For userId "42" this returns {"authcode": ..., "content": {"userId": "42"}}, with the id
	 * kept as a string.
	 */
	public static JSONObject createJSONObject(String userId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject2.put("authcode", "YOUR_AUTH_CODE");
			jsonObject2.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject2;
	}

}
