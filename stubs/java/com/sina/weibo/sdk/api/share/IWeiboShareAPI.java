package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.constant.WBConstants;

/**
 * Stand-in for the Sina Weibo SDK's share API, as no Weibo client can be had here. A request is
 * accepted on the main looper and answered the way the Weibo client answers: it starts the calling
 * activity again (single top) with the answer in the intent, which the activity hands to
 * {@link #handleWeiboResponse} from onNewIntent. A share with neither text nor image fails.
 */
public class IWeiboShareAPI {
	private static final String ERR_CODE = "weibo_stand_in_errcode", ERR_MSG = "weibo_stand_in_errmsg";
	private final Context context;

	IWeiboShareAPI(Context context) {
		this.context = context;
	}

	public boolean registerApp() {
		return true;
	}

	public boolean sendRequest(final SendMultiMessageToWeiboRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean empty = request.multiMessage == null
						|| (request.multiMessage.textObject == null && request.multiMessage.imageObject == null);
				Intent answer = new Intent(context, context.getClass())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.putExtra(ERR_CODE, empty ? WBConstants.ErrorCode.ERR_FAIL : WBConstants.ErrorCode.ERR_OK)
						.putExtra(ERR_MSG, empty ? "分享内容为空" : null);
				if (!(context instanceof Activity))
					answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(answer);
			}
		});
		return true;
	}

	/** Calls the handler when the intent holds a share answer; false when it holds none. */
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || !intent.hasExtra(ERR_CODE))
			return false;
		BaseResponse response = new BaseResponse();
		response.errCode = intent.getIntExtra(ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
		response.errMsg = intent.getStringExtra(ERR_MSG);
		handler.onResponse(response);
		return true;
	}
}
