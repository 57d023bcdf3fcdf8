/*
 * Loads a page of one user's photo album. createJSONObject puts userId and the sinceId, maxId and
 * offset paging values into a wrapped body; getPhotoAlbum posts it to Urldata.Photo_Album_list and
 * copies each item of the content array into a list unchanged.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPhotoAlbum {


   /**
    * 获取相册数据
    */
    public List<JSONObject> getPhotoAlbum(int userId,int sinceId,int maxId,int offset) throws Exception{

        List<JSONObject> photoAlbumList=new ArrayList<JSONObject>();
        JSONObject parameterJSONObject = createJSONObject(userId,sinceId,maxId,offset);
        JSONObject resultJSONObject = HttpRequestData.RequestData(Urldata.Photo_Album_list,parameterJSONObject);
        // A non-zero REQUEST_RESULTS gives an empty list; a network or JSON error is thrown to the
        // caller instead.
        if(resultJSONObject.getInt("REQUEST_RESULTS")==0){
            JSONArray jsonArray=resultJSONObject.getJSONArray("content");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject item=jsonArray.getJSONObject(i);
                photoAlbumList.add(item);
            }
        }
        return photoAlbumList;
    }


   /**
    * 创建提交的 JSON对象
    */
    public JSONObject createJSONObject(int userId,int sinceId,int maxId,int offset){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("sinceId", sinceId);
            jsonObject.put("maxId", maxId);
            jsonObject.put("offset", offset);

            jsonObject = Urldata.getParameterJSONObject(jsonObject);

        } catch (JSONException e) {
            // Errors from building the body are only printed, so getPhotoAlbum may send a partial,
            // unwrapped body.
            e.printStackTrace();
        }

        return jsonObject;

    }

}
