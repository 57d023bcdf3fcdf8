/*
 * Sends a follow request: fromUser, toUser and status are put into an object, wrapped by
 * Urldata.getParameterJSONObject and submitted to Urldata.ADD_FOCUS. The int from
 * HttpSubmitData.submitData is returned.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpSubmitData;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddAttention {
	public int addAttention(String fromUser,String toUser,int addStatus){
		// Returned unchanged when submitData throws, so a failed call also yields 199.
		int resultCode=199;
		JSONObject addAttentionjson=addAttentionJSONObject(fromUser, toUser, addStatus);
		try {
			resultCode=HttpSubmitData.submitData(Urldata.ADD_FOCUS, addAttentionjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultCode;
	}
	
	public JSONObject addAttentionJSONObject(String fromUser,String toUser,int status){
		JSONObject job = new JSONObject();
		try {
			job.put("fromUser", fromUser);
			job.put("toUser", toUser);
			job.put("status", status);
			// If any put throws, the unwrapped object is returned and still sent.
			job =Urldata.getParameterJSONObject(job);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return job;
	}
	
}
