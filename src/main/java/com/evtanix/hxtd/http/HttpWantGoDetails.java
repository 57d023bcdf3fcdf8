/*
 * Fetches the list of users interested in a post and records the current user's "want to go" for
 * it. Each network call runs on its own thread and reports back to PostDetailsActivity through its
 * handler. The paging fields maxId, sinceId and offset are read each time a list request is built,
 * so changing them affects the next fetch. A successful post starts a fresh list fetch and updates
 * the displayed count.
 */
package com.evtanix.hxtd.http;

import android.view.View;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;
import com.evtanix.hxtd.tools.basehttp.HttpSubmitData;
import com.evtanix.hxtd.view.post.PostDetailsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 感兴趣人员
 */
public class HttpWantGoDetails {
	public int maxId = 0;
	public int sinceId = 0;
	public int offset = 20;
	/**
	 * 感兴趣人员列表
	 */
	public JSONArray getWantGo(int ptId) throws Exception {
		JSONObject wantgoJsonObject = createWantGoJSONObject(ptId);
		JSONObject all = HttpRequestData.RequestData(Urldata.getWantGoUrl,wantgoJsonObject);
		// Throws if the response has no "content" array; getWantgoList catches that and leaves the
		// screen unchanged.
		return all.getJSONArray("content");
	}
	public JSONObject createWantGoJSONObject(int ptId) {
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("ptId", ptId);
			jsonobject.put("maxId", maxId);
			jsonobject.put("sinceId", sinceId);
			jsonobject.put("offset", offset);
			jsonobject = Urldata.getParameterJSONObject(jsonobject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}
	public void getWantgoList(final PostDetailsActivity postdeilsActivity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					postdeilsActivity.wantgojsonArray = getWantGo(postdeilsActivity.ptid);
					// Message 500 is sent only for a non-empty list, so an empty result never
					// reaches the handler, though the activity's array is still replaced.
					if(postdeilsActivity.wantgojsonArray.length()>0){
						postdeilsActivity.mHandler.sendEmptyMessage(500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 我想去
	 */
	public void postWantGo(final PostDetailsActivity postdeilsActivity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A login id that is not an integer throws here, and the thread ends without
					// showing any prompt.
					int userId=Integer.parseInt(postdeilsActivity.getLoginConfig().getHxidString());
					final int code=postWantGo(postdeilsActivity.ptid, userId);
					// The result is handled on the handler's thread because the branches below
					// touch views.
					postdeilsActivity.mHandler.post(new Runnable() {
						@Override
						public void run() {
							switch (code) {
							case 0:
								postdeilsActivity.showPrompt("想去+1");
								getWantgoList(postdeilsActivity);
								// The shown count is the stored interest count plus one: a new
								// total of 25000 shows "2w+", 10000 shows "10k+", 1500 shows
								// "1k+", 150 shows "99+" and 42 shows "42".
								int gonum = Integer.parseInt(postdeilsActivity.postsDatas.getInterestCount());
								String countText=(gonum + 1)+"";
								if (gonum + 1 > 10000) {
									countText =((gonum + 1)/10000)+"w+";
								}else if (gonum + 1 >1000) {
									countText =((gonum + 1)/1000)+"k+";
								}else if (gonum + 1 > 100) {
									countText = "99+";
								}
								postdeilsActivity.wantgonum.setVisibility(View.VISIBLE);
								postdeilsActivity.wantgonum.setText(countText + "");
								break;
							// Any nonzero result code shows the once-only prompt, and the count is
							// left alone.
							default:
								postdeilsActivity.showPrompt("只能想去一次哦");
								break;
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	
	public int postWantGo(int ptId,int userId) throws Exception{
		JSONObject wantgoJsonObject=postWantGoJSONObject(ptId,userId);
		return HttpSubmitData.submitData(Urldata.wantgoUrl, wantgoJsonObject);
	}
	public JSONObject postWantGoJSONObject(int ptId,int userId) {
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("ptId", ptId);
			jsonobject.put("userId", userId);
			// The object returned by Urldata.getParameterJSONObject replaces the plain parameters,
			// so that returned object is what gets sent.
			jsonobject = Urldata.getParameterJSONObject(jsonobject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}
}
