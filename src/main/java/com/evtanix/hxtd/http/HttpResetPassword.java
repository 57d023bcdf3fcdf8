/*
 * Resets a password by posting the account name, message code and new password, wrapped by
 * Urldata.getParameterJSONObject, to Urldata.reset_password through HttpSubmitData.submitData. The
 * int code that call returns is passed back, or 199 if building or sending throws.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpSubmitData;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResetPassword {

	/**
	 * 重置密码
	 */
	public int resetPassword(String userName,String newPass,String msgCode){

		int resetPasswordResult = 199;

		try {

			JSONObject resetPasswordJSONObject = resetPasswordJSONObject(userName,newPass,msgCode);
			resetPasswordResult = HttpSubmitData.submitData(Urldata.reset_password,resetPasswordJSONObject);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return resetPasswordResult;
	}

	/**
	 * 创建提交重置密码信息的 JSON对象
	 */
	public JSONObject resetPasswordJSONObject(String userName,String newPass,String msgCode) {

		JSONObject resetPasswordJSONObject = new JSONObject();
		try {
			resetPasswordJSONObject.put("userName", userName);  //手机号码/邮箱
			resetPasswordJSONObject.put("msgCode", msgCode);  //信息验证码
			resetPasswordJSONObject.put("newPass", newPass);  //新密码


			resetPasswordJSONObject = Urldata.getParameterJSONObject(resetPasswordJSONObject);

		} catch (JSONException e) {
			// Only put and wrapping errors land here; they are printed, and the unwrapped body is
			// returned and still sent.
			e.printStackTrace();
		}

		return resetPasswordJSONObject;
	}

}
