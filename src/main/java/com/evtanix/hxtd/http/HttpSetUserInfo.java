/*
 * Builds the profile-update request from the settings screen's input fields and uploads it along
 * with a list of image files. setUserInfo calls createJSONObject, which reads the activity's
 * fields at call time, so it should run only after the user has filled them. The request goes to
 * HttpSubmitData with the setinfo URL, and its integer result is returned unchanged.
 */
package com.evtanix.hxtd.http;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.EmojiFilter;
import com.evtanix.hxtd.tools.basehttp.HttpSubmitData;
import com.evtanix.hxtd.view.userinfo.SetInfoActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSetUserInfo {
	public SetInfoActivity setInfoActivity;
	public HttpSetUserInfo(SetInfoActivity setInfoActivity){
		this.setInfoActivity=setInfoActivity;
	}
	/**
	 * 上传资料
	 * @param bitmapUrl 		图片文件地址列表
	 */
	public int setUserInfo(ArrayList<String> bitmapUrl) {
		JSONObject jsonobject = createJSONObject();
		return HttpSubmitData.submitMoreBitmapData(Urldata.setinfo, bitmapUrl,jsonobject);
	}
	public JSONObject createJSONObject(){
		JSONObject jsonobject=new JSONObject();
		JSONObject authcodeJsobj=new JSONObject();
		try {
			jsonobject.put("userId", setInfoActivity.userid);
			jsonobject.put("alias",EmojiFilter.filterEmoji2(setInfoActivity.set_edittext2.getText().toString()));
			jsonobject.put("singature",EmojiFilter.filterEmoji2(setInfoActivity.set_edittext4.getText().toString()));
			jsonobject.put("birthDay", setInfoActivity.set_edittext7.getText().toString());
			jsonobject.put("city",EmojiFilter.filterEmoji2(setInfoActivity.set_edittext6.getText().toString()));
			jsonobject.put("distinations", "");
			// Sex defaults to 2 and becomes 1 only when the sex field's text ends with 男, so empty
			// or any other text gives 2.
			int sex=2;
			if(setInfoActivity.set_edittext5.getText().toString().endsWith("男")){
				sex=1;
			}
			jsonobject.put("sex", sex);
			
			// The profile fields are nested under "content" beside the authcode; if a put throws,
			// the wrapper is still returned, possibly missing one or both keys.
			authcodeJsobj.put("authcode", "YOUR_AUTHCODE");
			authcodeJsobj.put("content", jsonobject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return authcodeJsobj;
	}
}
