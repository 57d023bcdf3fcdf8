/*
 * Turns server replies into Java lists: getresult copies each element of the content array from a
 * SendTheRequest result, and getUsePostsDataJson maps each content element of the bytes from
 * UsePostsDataJson.readPostsData to a PostsData.
 */
package com.solmemex.http;

import com.evtanix.hxtd.data.PostsData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//数据解析类:1、用来搜索到结果集性的解析

public class SearchResultsJson {

	//根据发出的查询参数集合，解析出来自服务端
	public static List<JSONObject> getresult(String path,final JSONObject searchparm){
		// Returned on every path, so a failed request gives an empty list, or a partly filled one
		// if an element fails midway through the loop.
		List<JSONObject> jslists=new ArrayList<JSONObject>();
		
		try {
			JSONObject jsonresult=SendTheRequest.readPostsData(path, searchparm);
			// iskong is 1 only for an HTTP 200 reply whose code is 0; otherwise the object holds
			// just the flag and this branch is skipped.
			if(jsonresult.getInt("iskong")==1){
				JSONArray array=jsonresult.getJSONArray("content");
				for(int i=0;i<array.length();i++){
					jslists.add(array.getJSONObject(i));
				}
				return jslists;
		}
		} catch (Exception e) {
			// A missing content array or a null searchparm lands here and is only printed.
			e.printStackTrace();
		}
		return jslists;
}
/**
 * 调用http请求，从服务端获取动态列表内容
 * @param path 服务端发给客户端列表接口路径
 * @param jsonObject1 客户端发给服务端的参数
 * @throws Exception
 */
	public static List<PostsData> getUsePostsDataJson(String path,final JSONObject jsonObject1) throws Exception{
		byte[] data=UsePostsDataJson.readPostsData(path, jsonObject1);
		List<PostsData> mlists=new ArrayList<PostsData>();
		// Null means the request failed or code was not 0, giving an empty list; a missing key or
		// a non-numeric ptId below is thrown to the caller instead.
		if(data!=null){
			JSONObject jsonObject=new JSONObject(new String(data));
			JSONArray jsonArray=jsonObject.getJSONArray("content");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject2=jsonArray.getJSONObject(i);
				
			
				PostsData px=new PostsData();
				px.setPtId(Integer.parseInt(jsonObject2.getString("ptId")));
				px.setUserId(jsonObject2.getInt("userId"));
				px.setCreateTimeStamp(jsonObject2.getString("createTimeStamp"));
				px.setBudget(jsonObject2.getString("budget"));
				px.setCoordinate(jsonObject2.getString("coordinate"));
				px.setTo(jsonObject2.getString("to"));
				px.setFrom(jsonObject2.getString("from"));
				px.setStartDate(jsonObject2.getString("startDate"));
				px.setVariabled(jsonObject2.getInt("variabled"));
				px.setTravelDays(jsonObject2.getInt("travelDays"));
				px.setEndDate(jsonObject2.getString("endDate"));
				px.setPictures(jsonObject2.getString("pictures"));
				px.setAlias(jsonObject2.getString("alias"));
				px.setAvatar(jsonObject2.getString("avatar"));
				px.setSex(jsonObject2.getInt("sex"));
				px.setAge(jsonObject2.getInt("age"));
			mlists.add(px);
			}
		}
		return mlists;
	}
		
}
