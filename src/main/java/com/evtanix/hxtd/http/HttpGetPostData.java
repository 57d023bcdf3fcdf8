/*
 * Builds request bodies for post lists and parses list replies into PostsData objects.
 * getHomeViewListPostData ties the two halves together: it makes a paging body from sinceId, maxId
 * and offset, posts it to the home URL, and maps each item of the content array. The search and
 * related-post builders only produce bodies and send nothing themselves. Every builder routes its
 * fields through Urldata.getParameterJSONObject before returning.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取数据类
 * 关于服务器返回的帖子数据和发送请求对象
 *
 */
public class HttpGetPostData {

    /**
     * 获取帖子数据
     */
    //首页帖子
    public  List<PostsData> getHomeViewListPostData(int sinceId, int maxId, int offset) throws Exception{

        // getPostDataJSONObject declares JSONException rather than catching it, so a failed put is
        // thrown out of this method.
        JSONObject getPostDataJSONObject = getPostDataJSONObject(sinceId,maxId,offset);  //创建请求的json对象

        return getListPostData2(Urldata.HOME_POST_URL,getPostDataJSONObject);  //返回解析后的帖子列表数据

    }



    /**
     * 获取帖子数据
     */
    public List<PostsData> getListPostData2(final String urlPost, JSONObject submitJSONObject) throws Exception{

        // Created up front so both return paths hand back a list, never null.
        List<PostsData> Postlists = new ArrayList<PostsData>();

        // The network call is made here; anything it throws propagates, since this method declares
        // Exception.
        JSONObject resultsJSONObject = HttpRequestData.RequestData(urlPost,submitJSONObject);

        // A non-zero REQUEST_RESULTS falls through to return the empty list created above.
        if(resultsJSONObject.getInt("REQUEST_RESULTS")==0){ //返回0  成功
            JSONArray array =  resultsJSONObject.getJSONArray("content"); //数组


            for(int i=0;i<array.length();i++){

                // Each field is read with getInt or getString, which throw JSONException if the
                // key is missing, so one incomplete item aborts the whole list.
                JSONObject item= array.getJSONObject(i);  //遍历 取出一个个帖子 json
                PostsData mPostsData=new PostsData();
                mPostsData.setPtId(item.getInt("ptId"));
                mPostsData.setUserId(item.getInt("userId"));
                mPostsData.setCreateTimeStamp(item.getString("createTimeStamp"));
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
                // commentCount is optional: if reading it fails for any reason, the post gets the
                // string "0" instead of failing the list.
                try{
                    mPostsData.setCommentCount(item.getString("commentCount"));
                }catch (Exception e){
                    mPostsData.setCommentCount("0");
                };

                mPostsData.setVariabled(item.getInt("variabled"));

                Postlists.add(mPostsData);


            }

            return Postlists;

        }

        return Postlists;

    }


    /**
     * 获取收藏的的帖子数据
     */
    public List<PostsData> getListCollectionPostData(final String urlPost, JSONObject submitJSONObject) throws Exception{

        List<PostsData> Postlists = new ArrayList<PostsData>();

        JSONObject resultsJSONObject = HttpRequestData.RequestData(urlPost,submitJSONObject);

            // Reads content without checking REQUEST_RESULTS, so a reply that lacks a content
            // array throws JSONException to the caller instead of giving an empty list.
            JSONArray array =  resultsJSONObject.getJSONArray("content"); //数组


            for(int i=0;i<array.length();i++){

                JSONObject item= array.getJSONObject(i);  //遍历 取出一个个帖子 json
                PostsData mPostsData=new PostsData();
                mPostsData.setPtId(item.getInt("ptId"));
                // Items here also carry id, which is kept as colId separately from ptId.
                mPostsData.setColId(item.getInt("id"));
                mPostsData.setUserId(item.getInt("userId"));
                mPostsData.setCreateTimeStamp(item.getString("createTimeStamp"));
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
                try{
                    mPostsData.setCommentCount(item.getString("commentCount"));
                }catch (Exception e){
                    mPostsData.setCommentCount("0");
                };

                mPostsData.setVariabled(item.getInt("variabled"));

                Postlists.add(mPostsData);


            }

        return Postlists;

    }

    /**
     * 创建请求帖子数据的请求对象     首页
     */
    public JSONObject getPostDataJSONObject(int sinceId, int maxId, int offset) throws JSONException {
        // The three paging values are put as given; for example sinceId 0, maxId 0 and offset 20
        // become {"maxId":0,"sinceId":0,"offset":20} before Urldata.getParameterJSONObject wraps
        // them.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("maxId", maxId);
        jsonObject.put("sinceId", sinceId);
        jsonObject.put("offset", offset);
        jsonObject = Urldata.getParameterJSONObject(jsonObject);

        return jsonObject;
    }



    /**
     * 创建搜索帖子请求的JSON对象
     */
    public JSONObject searchRequestJSONObject(int userId,String to ,String from ,String startDate , int maxId ,int sinceId ,int offset){

        // Unlike getPostDataJSONObject, this builder catches JSONException and only prints it, so
        // on failure it returns the partly filled, unwrapped object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",userId );
            jsonObject.put("to",to );
            jsonObject.put("from",from );
            jsonObject.put("startDate",startDate );
            jsonObject.put("maxId",maxId );
            jsonObject.put("sinceId",sinceId );
            jsonObject.put("offset",offset );

            jsonObject = Urldata.getParameterJSONObject(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;

    }


    /**
     * 我的 相关的帖子[我打了招呼，我评论了，我赞了，对我感兴趣的] 请求的JSON对象
     */
    public JSONObject RequestUserRelatedPostJSONObject(int userId,int maxId,int sinceId,int offset){

        // Same shape as the search body without the route and date fields: userId plus the three
        // paging values.
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("userId",userId);
            jsonObject.put("maxId",maxId);
            jsonObject.put("sinceId",sinceId);
            jsonObject.put("offset",offset);
            jsonObject = Urldata.getParameterJSONObject(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
