/*
 * Fetches a contact list from the given URL and returns the content array's records only when
 * REQUEST_RESULTS is 0. Each record is also saved through UserInfoJSONObjectData.saveMapdata,
 * keyed by StringUtil.getJidByName of its userId. createJSONObject builds the paged request body.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.data.UserInfoJSONObjectData;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetContactList{
	/**
	 * Network errors and missing REQUEST_RESULTS, content or userId fields throw to the caller.
	 */
	public List<JSONObject> getContactList(String urlstring,JSONObject resultjson) throws Exception{
		List<JSONObject> contactinfolist=new ArrayList<JSONObject>();
			JSONObject contactinfojsobject= HttpRequestData.RequestData(urlstring, resultjson);
			int request_results=contactinfojsobject.getInt("REQUEST_RESULTS");
			// Any nonzero result gives an empty list, the same as a 0 result with an empty content
			// array.
			if(request_results==0){
				JSONArray entlist = contactinfojsobject.getJSONArray("content");
				for(int i=0;i<entlist.length();i++){
					JSONObject js= entlist.getJSONObject(i);
					contactinfolist.add(js);
					// Records are cached as the loop goes, so if a later record has no userId the
					// earlier ones stay cached while the exception discards the list.
					UserInfoJSONObjectData.saveMapdata(StringUtil.getJidByName(js.getString("userId")), js);
				}

			}else{
					return contactinfolist;
			}
		return contactinfolist;
		
		
	}
	
	/**
	 * Wraps userId, pageNo and offset with Urldata.getParameterJSONObject; if a put throws, the
	 * unwrapped object is returned.
	 */
	public JSONObject createJSONObject(String userid,int pageNo,int offset){
		JSONObject job=new JSONObject();
		try {

			job.put("userId", userid);
			job.put("pageNo", pageNo);
			job.put("offset", offset);
			job =Urldata.getParameterJSONObject(job);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return job;
	}
}
