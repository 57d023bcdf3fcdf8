/*
 * Shows a full-width drop-down menu for a post-details screen, with three rows. It inflates
 * R.layout.pd_more and slides it in from above. The first row sends a favourite request built by
 * createJSONObject on a worker thread, and mHandler carries the outcome back to the UI thread,
 * where showtishi shows it. The other two rows share the post's from/to route through HxtdShare to
 * QZone or SinaWeibo, then record the share against context.ptid.
 */
package com.soldabex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.evtanix.hxtd.PostDetailsActivity;
import com.evtanix.hxtd.R;
import com.soldabex.share.HxtdShare;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.solmemex.http.SendTheRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PdmorePopuWindow extends PopupWindow implements View.OnClickListener {
	private View view1;
	public PostDetailsActivity context;
	private RelativeLayout pm_layout1;
	private RelativeLayout pm_layout2;
	private RelativeLayout pm_layout3;
	public int userId, ptId, status;
	/**
	 * Handler() binds to the looper of the thread that builds the popup, so runnables posted from
	 * the worker thread in onClick run there and can touch views.
	 */
	public Handler mHandler = new Handler();

	public PdmorePopuWindow(PostDetailsActivity context, int ptId, int status) {
		super(context);
		this.context = context;
		// The SDK is initialised here so it is ready before either share row can be tapped.
		ShareSDK.initSDK(context);
		String fromUser = ActivitySupport.getactivitySupport(context).getLoginConfig().getHxidString();
		// parseInt throws NumberFormatException if the login id is not a decimal integer, and
		// construction then fails.
		userId = Integer.parseInt(fromUser);
		this.ptId = ptId;
		this.status = 1;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view1 = inflater.inflate(R.layout.pd_more, null);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setContentView(view1);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// The content starts 200 pixels above its resting place and moves down to offset 0 in 100
		// ms; setFillAfter keeps it at the end position.
		TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, -200f, 0f);
		translateAnimation.setDuration(100L);
		translateAnimation.setRepeatCount(0);
		translateAnimation.setFillAfter(true);
		view1.startAnimation(translateAnimation);
		init();
	}

	private void init() {
		pm_layout1 = (RelativeLayout) view1.findViewById(R.id.pm_layout1);
		pm_layout2 = (RelativeLayout) view1.findViewById(R.id.pm_layout2);
		pm_layout3 = (RelativeLayout) view1.findViewById(R.id.pm_layout3);
		pm_layout1.setOnClickListener(this);
		pm_layout2.setOnClickListener(this);
		pm_layout3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == pm_layout1) {
			// The request runs on a new thread because network calls cannot be made on the main
			// thread; every dialog is posted back through mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonObject = SendTheRequest.readPostsData("http://203.0.113.10:8989/hxApi/0701.json", createJSONObject());
						// iskong 1 shows the success message; any other value falls through to the
						// code field, where -4 gets the "already collected" text and anything else
						// the failure text.
						if (jsonObject.getInt("iskong") == 1) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									showtishi("收藏成功");
								}
							});
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										// This getInt runs inside the posted runnable, so a
										// missing code key is only printed and no dialog appears.
										if (jsonObject.getInt("code") == -4) {
											showtishi("已经收藏");
										} else {
											showtishi("收藏失败");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					} catch (Exception e) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showtishi("收藏失败");
							}
						});
						e.printStackTrace();
					}
				}
			}).start();
		} else if (v == pm_layout3) {
			// This row saves the current image as well as fetching the bitmap, and records the
			// share with type 5.
			BitmapTools.GetandBitmap( context);
			BitmapTools.GetandSaveCurrentImage(context);
			HxtdShare.showQzone( context, "同行伴", "http://www.trip-app.example", "我在同行伴上找到了[" + context.datas.getFrom() + "-" + context.datas.getTo()
					+ "]的旅伴，你们也赶紧来啊！", null, null, "http://www.trip-app.example/static/welcome.png", "同行伴", "http://www.trip-app.example", "QZone");
			HxtdShare.RecordShare(context.ptid + "", context.datas.getUserId() + "", 5);
		} else if (v == pm_layout2) {
			// Unlike the row above, this one skips GetandSaveCurrentImage, appends the site link
			// to the text, targets "SinaWeibo" and records type 1.
			BitmapTools.GetandBitmap( context);
			HxtdShare.showQzone( context, "同行伴", "http://www.trip-app.example", "我在同行伴上找到了[" + context.datas.getFrom() + "-" + context.datas.getTo()
					+ "]的旅伴，你们也赶紧来啊！" + "http://www.trip-app.example", null, null, "http://www.trip-app.example/static/welcome.png", "同行伴", "http://www.trip-app.example",
					"SinaWeibo");
			HxtdShare.RecordShare(context.ptid + "", context.datas.getUserId() + "", 1);
		}
	}

	/**
	 * Builds {"authcode": ..., "content": {ptId, userId, status}}; a JSONException is only
	 * printed, so the object is returned with whatever was put before it.
	 */
	public JSONObject createJSONObject() {
		JSONObject ob = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			ob.put("ptId", ptId);
			ob.put("userId", userId);
			ob.put("status", status);
			jsonObject.put("authcode", "AUTH_CODE_PLACEHOLDER");
			jsonObject.put("content", ob);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Must run on the UI thread. The dialog ignores back and outside touches, so only the
	 * tishiqueding row closes it; "" + message turns a null message into "null".
	 */
	public void showtishi(String message) {
		View view = context.getLayoutInflater().inflate(R.layout.tishi, null);
		final Dialog alertDialog = new Dialog(context, R.style.MyDialog);
		alertDialog.setContentView(view);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		RelativeLayout tishiqueding = (RelativeLayout) view.findViewById(R.id.tishiqueding);
		TextView tishiwenzi = (TextView) view.findViewById(R.id.tishiwenzi);
		tishiwenzi.setText("" + message);
		tishiqueding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
}
