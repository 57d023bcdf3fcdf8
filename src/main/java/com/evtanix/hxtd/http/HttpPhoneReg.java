/*
 * Checks whether an account name is already registered, and registers a phone-number account; each
 * builds a JSON body and posts it through HttpSubmitData.submitData, which returns an int code.
 * Both public actions start from 199 and keep it if building or sending throws, so callers see one
 * failure code for all errors. Phone registration posts to Urldata.emailRegUrlPath with
 * registerType 3, an empty alias and email, and os 1.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpSubmitData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机对应的提交内容的json对象。
 *
 */

public class HttpPhoneReg {

	public int VerifyAccountRepeat(String userName){

		int verifyAccountResult = 199; //失败的情况

		try {


			// Whatever code submitData returns is passed through unchanged; only a thrown
			// exception yields 199.
			verifyAccountResult = HttpSubmitData.submitData(Urldata.VERIFY_ACCOUNT_REPEAT,
					createVerifyAccountJSONObject(userName));

		} catch (Exception e) {

			e.printStackTrace();
		}

		return verifyAccountResult;
	}

	/**
	 * 创建提交验证账户信息的 JSON对象
	 */
	public JSONObject createVerifyAccountJSONObject(String userName) {

		JSONObject verifyAccountJSONObject = new JSONObject();
		try {
			verifyAccountJSONObject.put("userName", userName);  //手机号码/邮箱

			verifyAccountJSONObject = Urldata.getParameterJSONObject(verifyAccountJSONObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return verifyAccountJSONObject;
	}


	/**
	 * 获取手机注册的结果码
	 */
	public int PhoneReg(String shoujihaoma,String passWord,int sex){

		int phoneRegResult = 199; //默认失败


		try {
			JSONObject phoneRegJSONObject = phoneRegJSONObject(shoujihaoma, passWord, sex);
			phoneRegResult = HttpSubmitData.submitData(Urldata.emailRegUrlPath, phoneRegJSONObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return phoneRegResult;
	}

	/**
	 * 创建手机注册的 JSON对象
	 */
	public JSONObject phoneRegJSONObject(String shoujihaoma,String passWord,int sex){

		// Unlike the email body in HttpRegistered, the phone number goes into tel.
		JSONObject phoneRegJSONObject = new JSONObject();
		try {

			phoneRegJSONObject.put("passWord", passWord);  //密码

			phoneRegJSONObject.put("alias", "");
			phoneRegJSONObject.put("tel", shoujihaoma);
			phoneRegJSONObject.put("email", "");
			phoneRegJSONObject.put("os", 1);
			phoneRegJSONObject.put("registerType", 3); //手机注册类型
			phoneRegJSONObject.put("sex",sex  ); //0 女 1 男


			phoneRegJSONObject = Urldata.getParameterJSONObject(phoneRegJSONObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return phoneRegJSONObject;
	}



}
