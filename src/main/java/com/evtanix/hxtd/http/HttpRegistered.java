/*
 * Registers an account by email with one picture. createEmailRegJSONObject builds a wrapped body,
 * and emailReg sends it with bitmapUrl to Urldata.emailRegUrlPath, returning submitBitmapData's
 * int result.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpSubmitData;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRegistered {

	/**
	 * Key names are read by index below, so reordering this array changes which value goes under
	 * which key.
	 */
	public String[] emailRegKeyword = {"passWord","alias","tel","email","registerType","sex"};

	public int emailReg(String bitmapUrl,String email,String password,String alias,int registerType,String tel,int sex){  //邮箱注册
		JSONObject emailRegJsonObject = createEmailRegJSONObject(email,password,alias,registerType,tel,sex);

		return HttpSubmitData.submitBitmapData(Urldata.emailRegUrlPath,bitmapUrl,emailRegJsonObject);

	}

	/**
	 * 创建邮箱注册的 JSON对象
	 * sex为0 女 为1 男
	 */
	public JSONObject createEmailRegJSONObject(String email,String password,String alias,int registerType,String tel,int sex){

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(emailRegKeyword[0], password);
			jsonObject.put(emailRegKeyword[1], alias);
			jsonObject.put(emailRegKeyword[2], "");
			jsonObject.put(emailRegKeyword[3], email);
			// os is fixed at 1, as in the login and phone registration bodies.
			jsonObject.put("os", 1);
			jsonObject.put(emailRegKeyword[4], registerType);
			jsonObject.put(emailRegKeyword[5], sex);

			jsonObject = Urldata.getParameterJSONObject(jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

}
