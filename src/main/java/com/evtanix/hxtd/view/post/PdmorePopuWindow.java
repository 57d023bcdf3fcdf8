/*
 * Pop-up menu for a post-detail screen with four rows: favourite the post through an HTTP call,
 * pass code 1000 to the detail activity's handler, share to QQ Zone, or share a web page to the
 * WeChat timeline. The constructor sets up the WeChat and Tencent SDK objects, reads the user id,
 * inflates the layout and wires each row to onClick. Network and share work run on new threads.
 * Their results are posted back through mHandler, so prompts and toasts run on the thread that
 * built the pop-up.
 */
package com.evtanix.hxtd.view.post;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.http.HttpCollectionPost;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.tools.printlog.PrintLog;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class PdmorePopuWindow extends PopupWindow implements View.OnClickListener {
	public PostDetailsActivity postDetailsActivity;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates this object, so the
	 * pop-up must be built on the main thread for the posted UI calls to work.
	 */
	public Handler mHandler = new Handler();
	private View view1;
	private RelativeLayout pm_layout1,pm_layout2,pm_layout3,pm_layout4;
	private String WXSdk_appID = "YOUR_WX_APP_ID";
	private  IWXAPI api;
	public HttpCollectionPost httpCollectionPost;
	public int userId;
	public int ptId;
	public int status;
	public PdmorePopuWindow(PostDetailsActivity postDetailsActivity, int ptId, int status) {
		super(postDetailsActivity);
		this.postDetailsActivity = postDetailsActivity;
		// The same app id is used to create and to register the WeChat API, and updateWXStatus
		// sends through this registered api.
		api = WXAPIFactory.createWXAPI(postDetailsActivity, WXSdk_appID, false);
		api.registerApp(WXSdk_appID);
		// mAppid is declared further down, but field initializers run before the constructor body,
		// so it already holds its value here.
		mTencent = Tencent.createInstance(mAppid, postDetailsActivity);
		mQzoneShare = new QzoneShare(postDetailsActivity, mTencent.getQQToken());
		
		httpCollectionPost = new HttpCollectionPost();
		String fromUser = postDetailsActivity.getLoginConfig().getHxidString();
		// Integer.parseInt throws NumberFormatException if the login id is not a decimal integer,
		// and the pop-up is then not built.
		userId = Integer.parseInt(fromUser);
		this.ptId = ptId;
		this.status = 1;
		view1 = postDetailsActivity.getLayoutInflater().inflate(R.layout.pd_more, null);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置透明背景
		this.setBackgroundDrawable(dw);
		//设置显示的view
		this.setContentView(view1);
		//设置弹窗的宽度
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹窗的高度
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置弹窗可点击
		this.setFocusable(true);
		//实例化一个动画效果
		TranslateAnimation translateAnimation = new TranslateAnimation(0f,0f,-200f,0f);
		//设置动画时间
		translateAnimation.setDuration(100l);
		//设置重复次数
		translateAnimation.setRepeatCount(0);
		//设置动画完成后的状态
		translateAnimation.setFillAfter(true);
		// The content slides down from 200 px above to its place in 100 ms, and fillAfter keeps it
		// at the end position.
		view1.startAnimation(translateAnimation);
		//控件初始化
		pm_layout1 = (RelativeLayout)view1.findViewById(R.id.pm_layout1);
		pm_layout2 = (RelativeLayout)view1.findViewById(R.id.pm_layout2);
		pm_layout3 = (RelativeLayout)view1.findViewById(R.id.pm_layout3);
		pm_layout4 = (RelativeLayout)view1.findViewById(R.id.pm_layout4);
		pm_layout1.setOnClickListener(this);
		pm_layout2.setOnClickListener(this);
		pm_layout3.setOnClickListener(this);
		pm_layout4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==pm_layout1){
			collection();
		}else if(v==pm_layout2){
			// The pop-up takes no action of its own for this row; the detail activity's handler
			// decides what code 1000 means.
			postDetailsActivity.mHandler.sendEmptyMessage(1000);
		}else if(v==pm_layout3){
			shareToQzone();
		}else if(v==pm_layout4){
			updateWXStatus();
		}
	}
	
	
	public void updateWXStatus() {
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = "http://www.travel-app.example";
		WXMediaMessage msg=new WXMediaMessage(); 
		msg.mediaObject = webpageObject;
		msg.title = "云帆出行app(全国旅行爱好者都在用的找伴、拼游应用)";
		msg.description = "云帆出行";
		// The thumbnail sent with the shared page is the launcher icon decoded from the app's
		// resources.
		Bitmap thumb = BitmapFactory.decodeResource(postDetailsActivity.getResources(), R.drawable.ic_launcher);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req=new SendMessageToWX.Req(); 
		req.transaction="aaaa"; 
		req.message=msg;
		// The timeline scene shares the page to the user's timeline rather than to a single chat.
		req.scene=SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
	
	
	public void collection() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int returnCode = httpCollectionPost.collectionPost(ptId, userId, status);
					// Code 0 means saved and -4 means already saved; any other code, or an
					// exception, shows the failure prompt.
					switch (returnCode) {
					case 0:
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								postDetailsActivity.showPrompt("收藏成功");
							}
						});
						break;
					case -4:
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								postDetailsActivity.showPrompt("已经收藏");
							}
						});
						break;
					default:
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								postDetailsActivity.showPrompt("收藏失败");
							}
						});
						break;
					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							postDetailsActivity.showPrompt("收藏失败");
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/*QQ空间分享*/
	public String mAppid = "YOUR_QQ_APP_ID";
	public Tencent mTencent;
	private QzoneShare mQzoneShare;
	private void shareToQzone () {
		 Bundle params = new Bundle();
		 params.putInt("req_type", 0);
		 params.putString("title", "云帆出行(全国旅行爱好者都用de旅行找伴、拼游应用)");
		 // The summary embeds the post's route, so from "A" and to "B" put "[A-B]" into the text.
		 params.putString("summary",  "我在云帆出行app上找到了["+postDetailsActivity.postsDatas.getFrom()+"-"+postDetailsActivity.postsDatas.getTo()+"]的旅伴，你们也赶紧来啊！http://www.travel-app.example");
		 ArrayList<String> imageUrls = new ArrayList<String>();
		 params.putString("targetUrl", "http://www.travel-app.example");
		
		 // The image path from BitmapTools is attached only when external storage is mounted;
		 // otherwise the share goes without an imageUrl entry.
		 boolean sdcardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		 if (sdcardExist) {
			 String imagePath = BitmapTools.GetandSaveCurrentImage(postDetailsActivity);
			 imageUrls.add(imagePath);
			 params.putStringArrayList("imageUrl", imageUrls);
		 }
		 doShareToQzone(params);
	}

	private void doShareToQzone(final Bundle params) {
		final Activity activity = postDetailsActivity;
		// The share call and its listener run off the main thread, so every result that touches a
		// view goes through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQzoneShare.shareToQzone(activity, params, new IUiListener() {
					@Override
					public void onCancel() {
						// A cancelled share is only logged; the user sees no message.
						PrintLog.printLog("QQ空间分享");
					}

					@Override
					public void onError(final UiError e) {
						PrintLog.printLog("QQ空间分享"+ "onError:" + e.errorMessage);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								postDetailsActivity.showToast("QQ空间分享"+ "onError:" + e.errorMessage);
							}
						});
						
					}

					@Override
					public void onComplete(final Object response) {
						PrintLog.printLog("QQ空间分享" + "onComplete: " + response.toString());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								postDetailsActivity.showToast("QQ空间分享成功");
							}
						});
					}
				});
			}
		}).start();
	}
}
