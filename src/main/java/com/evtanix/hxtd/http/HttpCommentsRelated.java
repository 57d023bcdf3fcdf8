/*
 * Fetches and submits comments for a post. getpinlun pages through comments with maxid as a
 * cursor: it sends the current maxid and, when a page is not empty, stores the last element's id
 * as the next cursor. getnewestpinlun always fetches from maxId 0 and resets the cursor the same
 * way. Both run on new threads and reach PostDetailsActivity only through its public fields and
 * handler messages: 600 after getpinlun, 602 after getnewestpinlun and 601 on errors.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;
import com.evtanix.hxtd.tools.basehttp.HttpSubmitData;
import com.evtanix.hxtd.tools.printlog.PrintLog;
import com.evtanix.hxtd.view.post.PostDetailsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCommentsRelated {
	/**
	 * Paging cursor shared by both fetch methods; after getnewestpinlun, a following getpinlun
	 * continues from the last id of that first page.
	 */
	public int maxid = 0;
	public int sinceId = 0;
	/**
	 * Page size sent in each list request.
	 */
	public int offset = 10;

	/**
	 * Posts the body to Urldata.add_comment and returns the int from HttpSubmitData; failures
	 * throw to the caller.
	 */
	public int submitComments(String commenturl, JSONObject job) throws Exception {
		return HttpSubmitData.submitData(Urldata.add_comment, job);
	}

	/**
	 * Unlike the other builders here, this one wraps the fields itself in an outer object holding
	 * authcode and content, instead of using Urldata.getParameterJSONObject.
	 */
	public JSONObject createJSONObject(String ptId, String userId, String comment, String reply) {
		JSONObject job = new JSONObject();
		JSONObject pinlunjsonobjcet = new JSONObject();

		try {
			job.put("ptId", ptId);
			job.put("userId", userId);
			job.put("comment", comment);
			job.put("reply", reply);

			pinlunjsonobjcet.put("authcode", "YOUR_AUTH_CODE");
			pinlunjsonobjcet.put("content", job);

		} catch (JSONException e) {
			e.printStackTrace();

		}
		return pinlunjsonobjcet;
	}

	public JSONArray getCommentsList(int ptid, int sinceId, int maxId, int offset) throws Exception {
		JSONObject pinlunlistjson = createPinglunJSONObject(ptid, sinceId, maxId, offset);
		JSONObject resultjson = HttpRequestData.RequestData(Urldata.pinglunUrl, pinlunlistjson);
		// getJSONArray throws if the reply has no content array, so that case reaches the threads'
		// catch blocks.
		return resultjson.getJSONArray("content");
	}

	public JSONObject createPinglunJSONObject(int ptid, int sinceId, int maxId, int offset) {
		JSONObject pinlunlistjson = new JSONObject();

		try {
			pinlunlistjson.put("ptId", ptid);
			pinlunlistjson.put("maxId", maxId);
			pinlunlistjson.put("sinceId", sinceId);
			pinlunlistjson.put("offset", offset);
			pinlunlistjson =Urldata.getParameterJSONObject(pinlunlistjson);
		
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return pinlunlistjson;
	}

	public int getMaxid() {
		return maxid;
	}

	public void setMaxid(int maxid) {
		this.maxid = maxid;
	}

	public void getpinlun(final PostDetailsActivity postDetailsActivity) {
		System.out.println("请求评论数据");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// sinceId is always 0 here, and only maxId moves the page.
					JSONArray pinlunruturnarray = getCommentsList(postDetailsActivity.ptid, 0, getMaxid(), offset);
					if (pinlunruturnarray.length() > 0) {
						// The activity's array is replaced only for a non-empty page, so an empty
						// page leaves the comments already shown.
						postDetailsActivity.commentsjsonArray = pinlunruturnarray;
						// The cursor takes the id of the last element in the order the server
						// returns it; a page ending in id 41 makes the next request send maxId 41.
						int lastId =pinlunruturnarray.getJSONObject(pinlunruturnarray.length() - 1).getInt("id");
						setMaxid(lastId);
						PrintLog.printLog("getMaxid():" + getMaxid());
						postDetailsActivity.mHandler.sendEmptyMessage(600);
					} else {
						// For an empty page, 601 is sent only when dataArrayList holds more than
						// two entries; with two or fewer, no message is sent.
						if (postDetailsActivity.dataArrayList.size() > 2)
							postDetailsActivity.mHandler.sendEmptyMessage(601);
					}
				} catch (Exception e) {
					postDetailsActivity.mHandler.sendEmptyMessage(601);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	
	/******************获取最新评论*************************/
	public void getnewestpinlun(final PostDetailsActivity postDetailsActivity) {
		System.out.println("请求评论数据");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray pinlunruturnarray = getCommentsList(postDetailsActivity.ptid, 0, 0, offset);
					// Assigned before the length check, so an empty reply also replaces the
					// activity's array, yet no message is sent in that case.
					postDetailsActivity.commentsjsonArray = pinlunruturnarray;
					if (pinlunruturnarray.length() > 0) {
						int lastId =pinlunruturnarray.getJSONObject(pinlunruturnarray.length() - 1).getInt("id");
						setMaxid(lastId);
						PrintLog.printLog("getMaxid():" + getMaxid());
						postDetailsActivity.mHandler.sendEmptyMessage(602);
					}
				} catch (Exception e) {
					postDetailsActivity.mHandler.sendEmptyMessage(601);
					e.printStackTrace();
				}
			}
		}).start();
	}
}
