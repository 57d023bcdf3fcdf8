/*
 * Builds request bodies for group create, member lookup, member add and quit. Each puts its fields
 * into an object and returns what Urldata.getParameterJSONObject makes of it. Member ids are
 * joined into one string, each followed by ";". No request is sent here.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCreateGroup {
	/**
	 * Aliases "Ann" and "Bob" give the name "Ann、Bob、" (8 characters, kept whole) and members from
	 * ids 1 and 2 give "1;2;". An empty list gives two empty strings. An entry without userId or
	 * alias throws JSONException, and the empty, unwrapped object is returned.
	 */
	public JSONObject createGroupJSONObject(ArrayList<JSONObject> contactInfoJSONObjectlist){
		
		JSONObject job=new JSONObject();
		try {

			String useridstring="";
			String groupName="";
		
			for(JSONObject contastjs:contactInfoJSONObjectlist){
				useridstring+=contastjs.getString("userId")+";";
				groupName+=contastjs.getString("alias")+"、";
			}
			// Names longer than 15 characters are cut at 15, which can end partway through an
			// alias.
			if(groupName.length()>15){
				groupName=groupName.substring(0, 15);
			}else{
				groupName=groupName.substring(0, groupName.length());
			}
			
			job.put("groupName", groupName);
			job.put("members", useridstring);
			job =Urldata.getParameterJSONObject(job);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		return job;
	}
	
	public JSONObject getGroupContactListJSONObject(String groupID){
		JSONObject job=new JSONObject();
		try {

			job.put("groupId", groupID);
			job =Urldata.getParameterJSONObject(job);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		return job;
	}
	
	/**
	 * Uses the same ";" joining as createGroupJSONObject, but sends the joined ids under the key
	 * userId.
	 */
	public JSONObject addGroupContactJSONObject(ArrayList<JSONObject> addjslist,String groupID){
		JSONObject job=new JSONObject();
		try {

			String useridstring="";
			for(JSONObject contastjs:addjslist){
				useridstring+=contastjs.getString("userId")+";";
			}
			job.put("groupId", groupID);
			job.put("userId", useridstring);
			job =Urldata.getParameterJSONObject(job);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		return job;
	}
	
	public JSONObject quitGroupJSONObject(String groupID,String quituserID){
		JSONObject job=new JSONObject();
		try {

			job.put("groupId", groupID);
			job.put("userId", quituserID);
			job =Urldata.getParameterJSONObject(job);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		return job;
	}

}
