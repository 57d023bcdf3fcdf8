package com.evtanix.hxtd.sinasdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博用户信息（users/show 接口返回的 JSON）
 */
public class SinaUser {
	/** 性别：m 男，f 女，n 未知 */
	public String gender;
	/** 大头像地址 */
	public String avatar_large;
	/** 昵称 */
	public String screen_name;

	/**
	 * 解析 users/show 返回的 JSON，不是 JSON 时返回 null
	 */
	public static SinaUser parse(String json) {
		try {
			// Absent fields become empty strings, so a parsed user never holds null fields.
			JSONObject object = new JSONObject(json);
			SinaUser user = new SinaUser();
			user.gender = object.optString("gender", "");
			user.avatar_large = object.optString("avatar_large", "");
			user.screen_name = object.optString("screen_name", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
