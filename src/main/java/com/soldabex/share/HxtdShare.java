/*
 * Static helpers for sharing content and logging shares. showQzone fills ShareSDK ShareParams from
 * whichever arguments are non-null, picks the platform named by shareType, and shares, showing a
 * toast on completion. createJSONObject builds the request body {authcode, content:{ptId, userId,
 * snsType}}, and RecordShare posts it on a background thread, discarding the response and printing
 * any exception.
 */
package com.soldabex.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.solmemex.http.SendTheRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享
 * @package com.soldabex.share
 */
public class HxtdShare {
	/**
	 * 第三方分享
	 * @param activity
	 * @param titile 标题
	 * @param titileUrl 标题的超链接
	 * @param content 内容
	 * @param bitmap 图片数据
	 * @param ImagePath 本地图片路径
	 * @param ImageUrl 网络图片路径
	 * @param Site 分享的来源
	 * @param SiteUrl 来源的超连接
	 * @param shareType 分享的平台 QZone QQ SinaWeibo TencentWeibo
	 */
	public static void showQzone(final Activity activity,String titile,String titileUrl,String content,Bitmap bitmap,String ImagePath,String ImageUrl,String Site,String SiteUrl,String shareType){
		// Each field is set only for a non-null argument; a null argument leaves that field unset.
		Platform.ShareParams sp=new Platform.ShareParams();
		if(titile!=null){
			sp.setTitle(titile);
		}
		if(titileUrl!=null){
			sp.setTitleUrl(titileUrl);
		}
		if(content!=null){
			sp.setText(content);
		}
		if(bitmap!=null){
			sp.setImageData(bitmap);
		}
		if(ImagePath!=null){
			sp.setImagePath(ImagePath);
		}
		if(ImageUrl!=null){
			sp.setImageUrl(ImageUrl);
		}
		if(Site!=null){
	        sp.setSite(Site);
		}
		if(SiteUrl!=null){
			sp.setSiteUrl(SiteUrl);
		}
		// shareType must exactly match, case-sensitively, one of the four names below; it is
		// dereferenced, so null throws NullPointerException, and any other value leaves platform
		// null for the calls that follow.
		Platform platform=null;
		if(shareType.equals("SinaWeibo")){
			platform = ShareSDK.getPlatform(activity,SinaWeibo.NAME);
		}else if(shareType.equals("QZone")){
			platform = ShareSDK.getPlatform(activity,QZone.NAME);
		}else if(shareType.equals("QQ")){
			platform = ShareSDK.getPlatform(activity,QQ.NAME);
		}else if(shareType.equals("TencentWeibo")){
			platform = ShareSDK.getPlatform(activity,TencentWeibo.NAME);
		}
		// 执行图文分享  
		platform.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				
			}
		});
		platform.share(sp);
	}
	
	
	/**
	 * 分享的记录
	 * @param ptId  活动，文章，商品id
	 * @param userId 用户Id
	 * @param snsType 分享的类型
	 * @return 请求的JSON
	 */
	public static JSONObject createJSONObject(String ptId,String userId,int snsType){
		// For ptId "12", userId "7" and snsType 2 the content part is
		// {"ptId":"12","userId":"7","snsType":2}, nested beside the fixed authcode.
		JSONObject jsonObject = new JSONObject();
		JSONObject contentsJson = new JSONObject();
		try {
			contentsJson.put("ptId", ptId);
			contentsJson.put("userId", userId);
			contentsJson.put("snsType", snsType);
			jsonObject.put("authcode", "YOUR_AUTH_CODE");
			jsonObject.put("content", contentsJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * 发送分享的记录 纯粹的记录用,无返回
	 * @param ptId  活动，文章，商品id
	 * @param userId 用户Id
	 * @param snsType 分享的类型
	 */
	public static void RecordShare(final String ptId,final String userId,final int snsType){
		// The request runs on its own thread because Android forbids network calls on the main
		// thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Posts to a fixed endpoint; the response is discarded because the call only
					// records the share.
					SendTheRequest.readPostsData(
							"http://203.0.113.5:8989/hxApi/0801.json",
							createJSONObject(ptId, userId, snsType));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
