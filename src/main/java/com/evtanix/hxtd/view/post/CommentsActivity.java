/*
 * Lets the user write a comment on a post, or a reply to another user when the starting Intent
 * carries hfUserId, and submits it. SubmitComments checks for non-empty text, shows a blocking
 * progress dialog and sends the emoji-filtered text from a worker thread. The server's status code
 * comes back to mHandler as the message type. On success mHandler notifies other screens through
 * handlers held by HXApplication and closes the activity; other codes show a prompt and leave the
 * activity open so the user can try again.
 */
package com.evtanix.hxtd.view.post;

import com.evtanix.hxtd.data.Urldata;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.http.HttpCommentsRelated;
import com.evtanix.hxtd.tools.EmojiFilter;

public class CommentsActivity extends BaseActivity {

	private RelativeLayout comments_quxiao_bt; // 评论的取消按钮
	private RelativeLayout comments_fatie_bt; // 评论的发布按钮
	private EditText comments_edittext; // 评论的输入框
	private ProgressDialog pdialog; // 加载数据对话框
	public HttpCommentsRelated httpCommentsRelated; // 写评论的数据类
	private TextView comments_username; // 用户名
	public String userId;
	private static final int SUCCESSFUL = 0x00; // 成功
	private static final int FAILURE = 0X01; // 失败
	public int ptId = 0; // 帖子的唯一标识符
	public String commentsId = ""; // 评论的唯一标识符
	private String hfUserId = null; // 回复你的用户

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.comments_layout);
		httpCommentsRelated = new HttpCommentsRelated();
		userId = super.getLoginConfig().getHxidString();
		// Missing extras leave ptId at -1 and hfUserId and commentsId null; a null hfUserId means
		// a plain comment with no @ prefix.
		ptId = getIntent().getIntExtra("ptId", -1); // 游记的Id
		hfUserId = getIntent().getStringExtra("hfUserId"); // 回复的用户名
		commentsId = getIntent().getStringExtra("commentsId"); // 评论的Id
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	protected void onStop() {
		super.onStop();
	};

	/**
	 * 发布评论的初始化
	 */
	public void initView() {
		comments_quxiao_bt = (RelativeLayout) findViewById(R.id.comments_quxiao_bt);
		comments_fatie_bt = (RelativeLayout) findViewById(R.id.comments_fatie_bt);
		comments_edittext = (EditText) findViewById(R.id.comments_edittext);
		comments_username = (TextView) findViewById(R.id.comments_username);
		// Both buttons use this activity as their listener, and onClick tells them apart by
		// identity.
		comments_quxiao_bt.setOnClickListener(this);
		comments_fatie_bt.setOnClickListener(this);
		// 如果存在回复的用户Id
		if (hfUserId != null) {
			comments_username.setVisibility(View.VISIBLE);
			comments_username.setText("@" + hfUserId + ":");
		}
	}

	/*
	 * 点击事件的监听
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// 取消按钮
		if (v == comments_quxiao_bt) {
			this.finish();// 关闭当前界面
		} else if (v == comments_fatie_bt) // 是否点击 发布按钮
		{
			SubmitComments();
		}
	}

	/**
	 * 提交评论的数据
	 */
	public void SubmitComments() {
		closeInput(); // 关闭输入法
		if ((comments_edittext.getText().toString() != "")
				&& !(comments_edittext.getText().toString().equals(""))) {
			pdialog = new ProgressDialog(this);
			pdialog.setTitle("请稍等");
			pdialog.setMessage("正在提交...");
			pdialog.show();
			// Not cancelable, so the dialog stays up until mHandler dismisses it, which happens in
			// every outcome.
			pdialog.setCancelable(false);
			pdialog.setCanceledOnTouchOutside(false);
			new Thread(new Runnable() {
				public void run() {
					try {
						String pingluncontext;
						if (hfUserId != null) {
							// 回复别人时拼接内容，格式为 @用户: 评论内容，注意中间有空格
							pingluncontext = "@" + hfUserId + ": "
									+ getEditTextString(comments_edittext);
							// 过滤emoji表情
							pingluncontext = EmojiFilter
									.filterEmoji(pingluncontext);
						} else {
							pingluncontext = getEditTextString(comments_edittext);
							// 过滤emoji表情
							pingluncontext = EmojiFilter
									.filterEmoji(pingluncontext);
						}
						// 向服务器发送json数据，返回状态码
						int code = httpCommentsRelated
								.submitComments(
										Urldata.add_comment,
										httpCommentsRelated
												.createJSONObject(ptId + "",
														userId, pingluncontext,
														commentsId));
						// The status code is used directly as message.what: 0 matches SUCCESSFUL,
						// 201 the no-network case, and any other value the failure branch.
						mHandler.sendEmptyMessage(code);
					} catch (Exception e) {
						// FAILURE (1) falls into the default branch, which shows the failure
						// prompt.
						mHandler.sendEmptyMessage(FAILURE);
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					CommentsActivity.this.showPrompt("请输入评论内容");
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESSFUL: {
				pdialog.dismiss();// 关闭提示框
				showToast("评论成功");
				// 通知热门游记的UI和详情的列表更新
				HXApplication mAPP = (HXApplication) getApplication();
				// Either handler may be unset, hence the null checks; the comment handler receives
				// 100 and the PostMyAdapter handler receives SUCCESSFUL.
				if (mAPP.getCommentHandler() != null) {
					mAPP.getCommentHandler().sendEmptyMessage(100);
				}
				if (mAPP.getHandler("PostMyAdapter") != null) {
					mAPP.getHandler("PostMyAdapter").sendEmptyMessage(SUCCESSFUL);
				}
				finish();
				break;
			}
			case 201: {
				pdialog.dismiss();// 关闭提示框
				showPrompt("无有效网络连接");
				break;
			}
			default: {
				pdialog.dismiss();// 关闭提示框
				showPrompt("评论失败");
				break;
			}
			}
		}
	};

	public void showPrompt(String Prompt) {
		super.showPrompt(Prompt, true);
	}
}
