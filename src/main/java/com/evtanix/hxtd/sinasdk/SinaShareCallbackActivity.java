package com.evtanix.hxtd.sinasdk;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.tools.printlog.PrintLog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * Shares a fixed text and image to Weibo once, when the activity is first created, and shows the
 * outcome as a toast.
 */
public class SinaShareCallbackActivity extends BaseActivity implements IWeiboHandler.Response {

    private IWeiboShareAPI mWeiboShareAPI = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建微博 SDK 接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。
        mWeiboShareAPI.registerApp();
        // 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
        // 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
        // 执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；
        // 失败返回 false，不调用上述回调
        if (savedInstanceState != null) {
            // Only a recreated activity reads the response from its launching intent; a fresh
            // launch has none to handle and sends the share request once.
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        } else {
            sendSingleMessage();
        }
    }

    /**
     * @see {@link Activity#onStart}
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * @see {@link Activity#onNewIntent}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * 接收微客户端博请求的数据。
     * 当微博客户端响应本次分享请求时，该方法被调用。
     * 这里需要注意，当微博客户端被用户杀死时，该方法不被调用。
     * 
     * @param baseResp 微博响应数据对象
     * @see {@link IWeiboShareAPI#handleWeiboResponse}
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 map to success, cancel and failure; any other code is silently ignored.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                PrintLog.printLog("分享失败" + "Error Message: " + baseResp.errMsg);
                break;
        }
    }

    //文本对象
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // The literal "[-]" is sent as it stands; nothing replaces it before sharing.
        textObject.text = "我在荷心拼游APP上找到了[-]的旅伴，你们也赶紧来啊！http://www.outdoor-app.example";
        return textObject;
    }

    //图片资源
    private ImageObject getImageObj() {
        ImageObject imageObject= new ImageObject();
        imageObject.setImageObject(BitmapTools.GetandBitmap(this));
        return imageObject;
    }

    /**
     * 第三方应用发送请求消息到微博<br>
     * 唤起微博分享界面。
     */
    public void sendSingleMessage() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();// 用transaction唯一标识一个请求
        // Millisecond time as the transaction id makes two requests in the same millisecond share
        // one id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }
}
