/*
 * Sends a login request and turns the reply into an int result code, keeping the returned userId
 * in hxidString on success. createJSONObject builds a body from account, profile and location
 * fields, with os fixed at 1.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;
import com.evtanix.hxtd.tools.printlog.PrintLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpLogin {

	/**
	 * Set only when a login returns 0; otherwise it keeps its previous value, including one from
	 * an earlier call on the same instance.
	 */
	public String hxidString;
	/**
	 * 获取用户登录的结果码
	 *
	 */
	public int login(JSONObject requestJsonObject){

		// 199 is the failure code for any thrown error, whether from the network or from parsing.
		int loginResult = 199;
		try {

			JSONObject resultJSONObject = HttpRequestData.RequestData(Urldata.LOGIN_URL,requestJsonObject);

			PrintLog.printLog("服务器请求结果：" + resultJSONObject);

			loginResult = resultJSONObject.getInt("REQUEST_RESULTS");  //0为成功

			if (loginResult ==0) {  //登录成功
				hxidString=resultJSONObject.getJSONObject("content").getString("userId");
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			// Reset here because REQUEST_RESULTS may already be 0 when reading content.userId
			// throws, and that half-success must still report failure.
			loginResult = 199;
		}

		return loginResult;
	}

	public JSONObject createJSONObject(String userName,String passWord,String alias,String avatar,
									   int registerType,String longitude,String latitude,int sex) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userName", userName); //手机号码/邮箱
			jsonObject.put("passWord", passWord);  //密码
			jsonObject.put("alias", alias);
			jsonObject.put("avatar", avatar);
			jsonObject.put("registerType", registerType);  //3 为手机号码
			jsonObject.put("longitude", longitude);
			jsonObject.put("latitude", latitude);
			jsonObject.put("sex",sex  );  //0 女 1 男
			jsonObject.put("os", 1);

			jsonObject = Urldata.getParameterJSONObject(jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}


}
