/*
 * Shows one trip post chosen by the "ptid" extra, with its want-go and comment count badges, a
 * pageable comment list, and share, chat, comment and copy actions. onCreate registers mHandler
 * with the application as the comment handler, builds the list and adapter, then starts the post,
 * want-go and comment requests through the Http helper objects. Messages posted to mHandler then
 * drive the screen: they fill, extend or replace dataArrayList, refresh both badges from
 * postsDatas, and start the Weibo share. Weibo replies come back through onNewIntent and
 * onResponse.
 */
package com.evtanix.hxtd.view.post;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.http.HttpCommentsRelated;
import com.evtanix.hxtd.http.HttpPostDetails;
import com.evtanix.hxtd.http.HttpWantGoDetails;
import com.evtanix.hxtd.mycontrols.MyPromptDialog;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.tools.printlog.PrintLog;
import com.evtanix.hxtd.view.chat.ChatActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼游详情页
 *
 */
public class PostDetailsActivity extends BaseActivity implements XListView.IXListViewListener,IWeiboHandler.Response {
	/**
	 * UI
	 */
	private ImageView post_de_return_bt;
	private ImageView post_de_more_bt;
	
	private RelativeLayout post_de_comments_bt;//评论
	public TextView commentsnum;
	
	private RelativeLayout post_de_chat_bt;
	
	private RelativeLayout post_de_want_go_bt;//想去
	public TextView wantgonum;
	
	private LinearLayout dibubt;
	private ProgressBar PBar;
	
	private XListView mListView;

	/**
	 * Width for thumbnails, taken from the screen width less 100 and split three ways; a
	 * 1080-pixel-wide display gives (1080-100)/3 = 326.
	 */
	public int bitmapwidth;
	/**
	 * 数据
	 */
	public int ptid = 0;// 拼游数据ID
	public PostsData postsDatas = null;// 拼游数据
	/**
	 * The adapter receives this same list through setData, and the handler cases append to it or
	 * clear it before refreshing the adapter.
	 */
	public ArrayList<JSONObject> dataArrayList = new ArrayList<JSONObject>();//评论
	public JSONArray wantgojsonArray = null;//想去 数据
	public JSONArray commentsjsonArray = null;// 评论
	/**
	 * Copy of the comment count parsed by refreshCommentCount; case 100 of the handler adds one to
	 * it for the new total.
	 */
	public int commentCount; //评论数量
	
	PostDetailsAdapter postDetailsAdapter;//评论适配器
	
	// 微博分享
	private IWeiboShareAPI  mWeiboShareAPI = null;
	/**
	 * Kept so that sendSingleMessage can tell a recreated activity from a fresh one.
	 */
	public Bundle savedInstanceState;
	/**
	 * 网络请求
	 */
	private HttpPostDetails httpPostDetails; // 请求拼游数据
	private HttpWantGoDetails httpWantGoDetails;// 请求想去
	private HttpCommentsRelated httpCommentsRelated;// 请求评论列表
	
	
	
	/**
	 * Dispatches on msg.what; any code not listed, including a failed post load, falls to the
	 * default branch, which shows a prompt and closes the screen when it is confirmed.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Reveals the bottom button bar and hides the spinner once the post and comment
				// data are ready to show.
				dibubt.setVisibility(View.VISIBLE);
				PBar.setVisibility(View.GONE);
				postDetailsAdapter.setData(dataArrayList);
				refreshView();
				refreshCommentCount();
				break;
			case 500:
				postDetailsAdapter.notifyDataSetChanged();
				break;
			case 100:// 新增评论 回调
				// The stored count string is raised first so that refreshCommentCount below
				// re-parses the new total; a count of 4 becomes "5", and the handler registered as
				// "PostMyAdapter" (if any) receives what=1 with arg1=5.
				postsDatas.setCommentCount("" + (commentCount + 1));
				HXApplication mAPP = (HXApplication) getApplication();
				if (mAPP.getHandler("PostMyAdapter") != null) {
					Message mess = new Message();
					mess.what = 1;
					mess.arg1 = commentCount + 1;
					mAPP.getHandler("PostMyAdapter").sendMessage(mess); 
				}
				
				refreshCommentCount();
				// Asks again for the newest comments so the list shows the one just added.
				httpCommentsRelated.getnewestpinlun(PostDetailsActivity.this);
				break;
				
			case 600://加载更多数据
				// Appends the fetched page to the existing list; an element that cannot be read as
				// a JSON object is logged and skipped.
				for (int i = 0; i < commentsjsonArray.length(); i++) {
					try {
						dataArrayList.add(commentsjsonArray.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				postDetailsAdapter.setData(dataArrayList);
				// Pull-up loading turns on once at least 10 comments are held; nothing in this
				// class turns it back off.
				if (dataArrayList.size() >= 10) {
					mListView.setPullLoadEnable(true);// 开启上拉加载更多
				}
				// Ends the list's refresh and load-more indicators so another pull can start.
				onLoad("");
				break;
				
			case 601:// 没有更多了
				showToast("没有更多了");
				onLoad("");
				break;
				
			case 602://用最新评论替换列表数据
				// Unlike case 600, the list is emptied first, so the newest page replaces
				// everything that was shown.
				dataArrayList.clear();
				for (int i = 0; i < commentsjsonArray.length(); i++) {
					try {
						dataArrayList.add(commentsjsonArray.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				postDetailsAdapter.setData(dataArrayList);
				if (dataArrayList.size() >= 10) {
					mListView.setPullLoadEnable(true);// 开启上拉加载更多
				}
				break;
			case 1000://微博分享
				PostDetailsActivity.this.sendSingleMessage();
				break;

			default:
				final MyPromptDialog mpd = showPrompt("获取拼游详情失败,点击确定返回", false);
				mpd.setMyPromptDialogListener(new MyPromptDialog.MyPromptDialogListener() {
					@Override
					public void onClickBt() {
						finish();
					}
				});
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState=savedInstanceState;
		setContentView(R.layout.post_details_activity2);

		HXApplication mAPP = (HXApplication) getApplication();
		// Registering mHandler with the application lets code elsewhere post comment messages,
		// such as case 100, to this screen.
		mAPP.setCommentHandler(mHandler);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		bitmapwidth = (wm.getDefaultDisplay().getWidth()-100)/3;
		ptid = getIntent().getIntExtra("ptid", 0);
		httpPostDetails = new HttpPostDetails();
		httpCommentsRelated=new HttpCommentsRelated();
		httpWantGoDetails = new HttpWantGoDetails();
		initView();
		getViewdata();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-attaches this activity as the list listener each time the screen returns to the
		// foreground.
		mListView.setXListViewListener(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void initView() {
		post_de_return_bt = (ImageView) findViewById(R.id.post_de_return_bt);
		post_de_more_bt = (ImageView) findViewById(R.id.post_de_more_bt);
		
		post_de_comments_bt=(RelativeLayout)findViewById(R.id.post_de_comments_bt);
		commentsnum=(TextView)findViewById(R.id.commentsnum);
		
		post_de_chat_bt=(RelativeLayout)findViewById(R.id.post_de_chat_bt);
		
		post_de_want_go_bt=(RelativeLayout)findViewById(R.id.post_de_want_go_bt);
		wantgonum=(TextView)findViewById(R.id.wantgonum);
		
		dibubt = (LinearLayout) findViewById(R.id.dibubtlayout);
		PBar = (ProgressBar) findViewById(R.id.pd_pbar);
		
		mListView = (XListView) findViewById(R.id.postdetailsListView);
		// Pull-down refresh stays off for good; pull-up loading starts off until a page of 10 or
		// more comments arrives.
		mListView.setPullRefreshEnable(false);// 禁用下拉刷新
		mListView.setPullLoadEnable(false);
		postDetailsAdapter = new PostDetailsAdapter(this,mListView);
		postDetailsAdapter.setData(dataArrayList);
		mListView.setAdapter(postDetailsAdapter);
		mListView.setXListViewListener(this);
	}
	public void refreshView(){
		// interestCount is stored as a string, so a value that is not an integer makes parseInt
		// throw NumberFormatException here.
		int gonum=Integer.parseInt(postsDatas.getInterestCount());
		if (gonum>0) {
			wantgonum.setVisibility(View.VISIBLE);
			String countLabel = "";
            // Labels abbreviate: 12345 shows "1w+", 2500 shows "2k+", 150 shows "99+" (every value
            // from 100 to 999 does), and 42 shows "42".
            if (gonum >= 10000) {// 大数按万、千缩写显示
                countLabel = gonum / 10000 + "w+";
            } else if (gonum >= 1000) {
                countLabel = gonum / 1000 + "k+";
            } else if (gonum > 99) {
                countLabel = "99+";
            } else {
                countLabel = gonum + "";
            }
			wantgonum.setText("" + countLabel);
		}else{
			wantgonum.setVisibility(View.GONE);
		}
		// Button listeners are attached only here, after case 0 has run, so taps that read
		// postsDatas, such as chat, cannot arrive before that point.
		post_de_return_bt.setOnClickListener(this);
		post_de_more_bt.setOnClickListener(this);
		
		post_de_comments_bt.setOnClickListener(this);
		post_de_chat_bt.setOnClickListener(this);
		
		post_de_want_go_bt.setOnClickListener(this);
	}
	
	public void refreshCommentCount(){
		// Uses the same abbreviation rules as the want-go badge; a count of 0 or less hides the
		// badge.
		commentCount=Integer.parseInt(postsDatas.getCommentCount());
		if (commentCount > 0) {
			String countLabel = "";
            if (commentCount >= 10000) {// 大数按万、千缩写显示
                countLabel = commentCount / 10000 + "w+";
            } else if (commentCount >= 1000) {
                countLabel = commentCount / 1000 + "k+";
            } else if (commentCount > 99) {
                countLabel = "99+";
            } else {
                countLabel = commentCount + "";
            }
            
			commentsnum.setVisibility(View.VISIBLE);
			commentsnum.setText("" + countLabel);
		}else{
			commentsnum.setVisibility(View.GONE);
		}
	}
	@Override
	public void getViewdata() {
		httpPostDetails.getPostData(this);// 获取拼游数据
		httpWantGoDetails.getWantgoList(this);// 获取想去列表
		httpCommentsRelated.getpinlun(this);// 获取评论列表
	}

	@Override
	public void widgetClick(View v) {
		if (v == post_de_return_bt) {
			finish();
		} else if (v == post_de_more_bt) {
			// Opens the more-actions popup at the top right, shifted 10 pixels left and dip2px(75)
			// down.
			PdmorePopuWindow popuWindow = new PdmorePopuWindow(this, ptid, 1);
			popuWindow.showAtLocation(post_de_more_bt, Gravity.TOP | Gravity.RIGHT, -10, dip2px(75));
		}else if (v == post_de_comments_bt) {//评论列表
			Intent intent = new Intent(this, CommentsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("ptId", ptid);
			// An empty commentsId opens the comments screen for the whole post rather than for one
			// comment.
			bundle.putString("commentsId", "");
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if (v == post_de_chat_bt) {//私聊
			Intent intent = new Intent(this, ChatActivity.class);
			Bundle bundle = new Bundle();
			// The poster's user id is passed to the chat screen as a string under "to".
			bundle.putString("to", ""+postsDatas.getUserId());
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v==post_de_want_go_bt){
			// Sends the want-go action for this post through the same helper that loaded the
			// want-go list.
			httpWantGoDetails.postWantGo(this);
		}
	}

	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		PrintLog.printLog("加载更多评论");
		// Load-more makes the same call as the first load; the reply comes back to the handler as
		// 600 (append) or 601 (no more).
		httpCommentsRelated.getpinlun(this);// 获取评论列表
	}
	private void onLoad(String time) {
		// Both indicators are stopped whichever one was running, and the refresh time label is set
		// to the given text.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(time);
	}
	/**
	 * 显示提示信息对话框
	 * 
	 * @param Prompt
	 *            提示信息
	 */
	public void showPrompt(String Prompt) {
		// Shorthand for the base prompt with its flag set to true; the handler's failure case
		// calls the two-argument form with false.
		super.showPrompt(Prompt, true);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}


	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only OK, cancel and fail results show a toast; any other error code is ignored.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this, 
					"分享失败" + "Error Message: " + baseResp.errMsg, 
					Toast.LENGTH_LONG).show();
			PrintLog.printLog(
					"分享失败" + "Error Message: " + baseResp.errMsg);
			break;
		}
	}
	

	
// =============================================微博分享================================================
		
	    /**
	     * 创建文本消息对象。
	     * 
	     * @return 文本消息对象。
	     */
	    private TextObject getTextObj() {
	        TextObject textObject = new TextObject();
	        // Share text names the trip's from and to places taken from postsDatas, so postsDatas
	        // must already be loaded.
	        textObject.text = "我在漫行旅伴app上找到了["+postsDatas.getFrom()+"-"+postsDatas.getTo()+"]的旅伴，你们也赶紧来啊！http://www.travelmate.example "
	        		+ " @漫行旅伴app (全国旅行爱好者都在用de旅行找伴、拼游应用)";
	        return textObject;
	    }
	    
	    /**
	     * 创建图片消息对象。
	     * 
	     * @return 图片消息对象。
	     */
	    private ImageObject getImageObj() {
	        ImageObject imageObject = new ImageObject();
	    	// The picture comes from BitmapTools.GetandBitmap for this activity.
	    	imageObject.setImageObject(BitmapTools.GetandBitmap(this));
	        return imageObject;
	    }
	    
	    public void sendSingleMessage() {
	        // 1. 创建微博分享接口的实例
	        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,"YOUR_WEIBO_APP_KEY");
	        // 2. 注册第三方应用到微博客户端中
	        mWeiboShareAPI.registerApp();
	        // On a recreated activity, a Weibo reply carried by the launch intent is handled
	        // before the new request is sent.
	        if (savedInstanceState != null) {
	            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
	        }
	        // 3. 发送请求消息到微博，唤起微博分享界面
	        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
	        weiboMessage.textObject = getTextObj();
	        weiboMessage.imageObject = getImageObj();

	        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	        // The current time in milliseconds tags the request so each share gets its own
	        // transaction id.
	        request.transaction = String.valueOf(System.currentTimeMillis());
	        request.multiMessage = weiboMessage;
	        mWeiboShareAPI.sendRequest(request);
	    }
	    

	    public void showCopy(View v,final TextView msgView) {
	    	View view = getLayoutInflater().inflate(R.layout.copy_popu, null);
			TextView textView =(TextView)view. findViewById(R.id.copy_text);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Centres the copy label and sets it 5 dip below the popup's top edge.
			params.addRule(RelativeLayout.CENTER_HORIZONTAL); // 子标签居中
			params.topMargin = dip2px(5);
			textView.setLayoutParams(params); // 将文字居中放置
			
			// 创建PopupWindow对象
			final PopupWindow popupWindow = new PopupWindow(this);
			// 设置布局
			popupWindow.setContentView(view);
			// The transparent background lets touches outside the popup dismiss it, together with
			// setOutsideTouchable below.
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);

			// 为弹窗设置一个透明背景
			popupWindow.setBackgroundDrawable(dw);
			// 设置弹窗的宽度和高度
			popupWindow.setWidth(dip2px(50));
			popupWindow.setHeight(dip2px(40));
			// 设置弹窗不可聚焦，弹窗外可点击
			popupWindow.setFocusable(false);
			// Not focusable, so the screen beneath keeps input while the popup shows.
			popupWindow.setOutsideTouchable(true);
			// 设置弹窗的显示位置，显示在v的正上方并水平居中
			int[] location = new int[2];
			// x centres the popup over v and y puts its bottom edge on v's top; with v at (200,
			// 600), 300 wide, and a popup of 100 by 80 pixels, it shows at (200+150-50, 600-80) =
			// (300, 520).
			v.getLocationOnScreen(location);
			// 将x轴的位置设置为 控件横向起点+View宽度的一半 - popopwindow的宽度的一半
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
					+ v.getWidth() / 2 - popupWindow.getWidth() / 2, location[1]
					- popupWindow.getHeight());
			
			view.setOnClickListener(new View.OnClickListener() {	
				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					//实例化剪贴板
					if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB){
						// Above Honeycomb the content ClipboardManager is used; older versions
						// take the android.text one, and both copy the tapped message text.
						ClipboardManager c=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						c.setText(msgView.getText());
					}else{
						android.text.ClipboardManager c=(android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						c.setText(msgView.getText());
					}
					// Confirms the copy and closes the popup, since it is not focusable and would
					// otherwise stay until an outside touch.
					showToast("复制成功");
					popupWindow.dismiss();
				}
			});
	    }
}
