/*
 * Requests a code for a tel value and checks msgCode against targetNumber. Each method builds an
 * object, wraps it with Urldata.getParameterJSONObject, submits it through HttpSubmitData and
 * returns the int result.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpSubmitData;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCode {
	public int getVerificationCode(String tel){
		// Returned when building or submitting throws, so callers see 199 for any failure.
		int resultCode = 199;
		try {
			JSONObject requestJsonObject = getCodeJsonObject(tel);
			resultCode = HttpSubmitData.submitData(Urldata.get_code, requestJsonObject);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return resultCode;
	}

	public JSONObject getCodeJsonObject(String tel) {

		JSONObject job = new JSONObject();

		try {
			job.put("tel", tel);
			job = Urldata.getParameterJSONObject(job);

		} catch (JSONException e) {

			e.printStackTrace();

		}
		return job;
	}
	
	
	public int validationCodeOk(String targetNumber,String msgCode){
		// Same rule: any exception leaves 199 as the result.
		int resultCode = 199;
		try {
			JSONObject requestJsonObject =validationCodeJsonObject(targetNumber, msgCode);
			resultCode = HttpSubmitData.submitData(Urldata.validation_code, requestJsonObject);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return resultCode;
	}
	
	public JSONObject validationCodeJsonObject(String targetNumber,String msgCode){

		JSONObject job = new JSONObject();

		try {
			job.put("targetNumber", targetNumber);
			job.put("msgCode", msgCode);
			job = Urldata.getParameterJSONObject(job);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return job;
	}

}
