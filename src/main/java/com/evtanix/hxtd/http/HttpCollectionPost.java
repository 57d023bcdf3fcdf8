/*
 * Submits ptId, userId and status, wrapped by Urldata.getParameterJSONObject, to
 * Urldata.collection_post and returns the int from HttpSubmitData. Unlike the helpers that default
 * to 199, it lets exceptions reach the caller.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpSubmitData;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCollectionPost {
	
	/**
	 * Network and submit failures are not caught here; the caller must handle them.
	 */
	public int collectionPost(int ptId,int userId,int Status) throws Exception{
		JSONObject collectionPostJSONObject=collectionPostJSONObject(ptId, userId, Status);
		return HttpSubmitData.submitData(Urldata.collection_post, collectionPostJSONObject);
	}
	
	
	public JSONObject collectionPostJSONObject(int ptId,int userId,int Status){
		JSONObject job = new JSONObject();

		try {
			job.put("ptId", ptId);
			job.put("userId", userId);
			job.put("status", Status);
			job =Urldata.getParameterJSONObject(job);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return job;
	}

}
