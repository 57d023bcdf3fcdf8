/*
 * Fetches one post's full details and hands them to a PostDetailsActivity. getPostData runs the
 * request on a new thread. getPostDetails builds a body from ptId and the viewer's id, posts it to
 * Urldata.Post_details, and maps content to a PostsData; the result is stored on the activity
 * before a message tells its handler whether it worked. Message 0 means a post was loaded; 199
 * means either a non-zero result code or a thrown error.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;
import com.evtanix.hxtd.view.post.PostDetailsActivity;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 关于帖子详情的数据获取类。
*/

public class HttpPostDetails {

   /*帖子详情*/
    public PostsData getPostDetails(int ptId,String userId) throws Exception{
        // Stays null when REQUEST_RESULTS is not 0, which getPostData treats as failure.
        PostsData mPostsData =null;
        JSONObject getPostDetailsJSONObject = getPostDetailsJSONObject(ptId,userId);
        JSONObject resultJSONObject = HttpRequestData.RequestData(Urldata.Post_details,getPostDetailsJSONObject);

        if(resultJSONObject.getInt("REQUEST_RESULTS")==0){
            mPostsData =new PostsData();

            JSONObject item=resultJSONObject.getJSONObject("content");
            mPostsData.setUserId(item.getInt("userId"));
            mPostsData.setCreateTimeStamp(item.getString("createTimeStamp"));
            // Only this parser reads the post text, taken from the content object's own content
            // key.
            mPostsData.setContent(item.getString("content"));
            mPostsData.setBudget(item.getString("budget"));
            mPostsData.setCoordinate(item.getString("coordinate"));
            mPostsData.setTo(item.getString("to"));
            mPostsData.setFrom(item.getString("from"));
            mPostsData.setStartDate(item.getString("startDate"));
            mPostsData.setVariabled(item.getInt("variabled"));
            mPostsData.setTravelDays(item.getInt("travelDays"));
            mPostsData.setEndDate(item.getString("endDate"));
            mPostsData.setPictures(item.getString("pictures"));
            mPostsData.setSmallPic(item.getString("smallPic"));
            mPostsData.setAlias(item.getString("alias"));
            mPostsData.setAvatar(item.getString("avatar"));
            mPostsData.setSex(item.getInt("sex"));
            mPostsData.setAge(item.getInt("age"));
            mPostsData.setInterestCount(item.getString("interestCount"));
            // No fallback here: a missing commentCount throws, unlike the list parsers, which
            // default it to "0".
            mPostsData.setCommentCount(item.getString("commentCount"));
        }
        return mPostsData;
    }


    public JSONObject getPostDetailsJSONObject(int ptId,String userId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ptId", ptId);
        jsonObject.put("userId", userId);
        jsonObject = Urldata.getParameterJSONObject(jsonObject);
        return jsonObject;
    }

    /**
     * 获取帖子详情数据
     */
    public void getPostData(final PostDetailsActivity postDetailsActivity){
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // The viewer's id comes from the activity's login config; postsDatas is
                    // assigned before any message is sent, so the handler can read it.
                    postDetailsActivity.postsDatas = getPostDetails(postDetailsActivity.ptid,
                            postDetailsActivity.getLoginConfig().getHxidString());
                    if(postDetailsActivity.postsDatas!=null)
                    {
                        postDetailsActivity.mHandler.sendEmptyMessage(0);
                    }
                    else
                    {
                        postDetailsActivity.mHandler.sendEmptyMessage(199);
                    }

                } catch (Exception e1) {
                    // Sent for any exception, including a failed network call, so the handler gets
                    // a message on every path.
                    postDetailsActivity.mHandler.sendEmptyMessage(199);
                    e1.printStackTrace();
                }

            }
        }).start();
    }


}
