/*
 * One-to-one chat screen. The target from the intent becomes a JID, and the title shows its user
 * part until a background lookup replaces it with the contact's alias. The list shows the first
 * page of stored messages for that JID. It is reloaded on resume, after each send, and when a
 * broadcast carries a message from this JID. Sending filters emoji, sends an XMPP chat packet with
 * a time property, then saves the same text as the user's own record.
 */
package com.evtanix.hxtd.view.chat;

import java.util.ArrayList;
import java.util.Calendar;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.Manager.MessageManager;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.evtanix.hxtd.data.UserInfoJSONObjectData;
import com.evtanix.hxtd.tools.EmojiFilter;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.tools.printlog.PrintLog;

/**
 * 单聊. extra "to": 对方的 hxid 或 JID
 */
@SuppressLint("HandlerLeak")
public class ChatActivity extends BaseActivity {

	/**
	 * Size of the single page that reload fetches.
	 */
	private static int pageSize = 10;
	private ListView listView;
	private ArrayList<IMMessage> message_pool = new ArrayList<IMMessage>();
	private MessageListAdapter adapter;
	private EditText messageInput;
	private Button messageSendBtn;
	private ImageView chat_return_bt;
	private TextView tvChatTitle;
	/** 对方的 JID */
	private String to;
	private String mehxid;

	/**
	 * Shared with the adapter. Only what 1000 is handled, and it shows the copy success toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1000) {
				Toast.makeText(ChatActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
		initView();
		getViewdata();
	}

	@Override
	public void initView() {
		tvChatTitle = (TextView) findViewById(R.id.to_chat_name);
		chat_return_bt = (ImageView) findViewById(R.id.chat_return_bt);
		messageInput = (EditText) findViewById(R.id.chat_content);
		messageSendBtn = (Button) findViewById(R.id.chat_sendbtn);
		findViewById(R.id.chat_morebt).setVisibility(View.GONE);
		((ImageButton) findViewById(R.id.user_info_icon)).setVisibility(View.GONE);
		findViewById(R.id.user_info).setVisibility(View.GONE);
		findViewById(R.id.user_info_label).setVisibility(View.GONE);
		chat_return_bt.setOnClickListener(this);
		messageSendBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.chat_list);
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new MessageListAdapter(this, listView, mHandler);
		// The adapter starts with the empty pool; onResume fills it.
		adapter.refreshList(message_pool);
		listView.setAdapter(adapter);
	}

	/** 标题先显示 hxid, 取到资料后换成昵称 */
	@Override
	public void getViewdata() {
		// A bare hxid gets "@" and the XMPP server appended; a value that already holds "@" is
		// kept as is.
		to = StringUtil.getJidByName(getIntent().getStringExtra("to"));
		mehxid = getLoginConfig().getHxidString();
		tvChatTitle.setText(StringUtil.getUserNameByJid(to));
		new Thread(new Runnable() {
			public void run() {
				final JSONObject info = UserInfoJSONObjectData.getUserInfoJSONObject(StringUtil.getUserNameByJid(to), mehxid);
				if (info != null) {
					mHandler.post(new Runnable() {
						public void run() {
							// Falls back to the current title when the info has no alias.
							tvChatTitle.setText(info.optString("alias", tvChatTitle.getText().toString()));
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		reload();
		// The receiver is active only between onResume and onPause, so the reload on resume picks
		// up messages that arrived in between.
		registerReceiver(receiver, new IntentFilter("roster.newmessage"));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	private void reload() {
		message_pool = MessageManager.getInstance(this).getMessageListByFrom(to, 1, pageSize);
		adapter.refreshList(message_pool);
	}

	/** 发送消息, 保存为自己发出的记录 */
	protected void sendMessage(String messageContent) throws Exception {
		String time = Calendar.getInstance().getTimeInMillis() + "";
		// The filtered text is both sent and saved, so the stored record matches what was sent.
		String body = EmojiFilter.filterEmoji(messageContent);
		Message msg = new Message(to, Message.Type.chat);
		msg.setProperty("immessage.time", time);
		msg.setBody(body);
		// If sending throws, nothing is saved and widgetClick shows the failure toast.
		XmppConnectionManager.getInstance().getConnection().sendPacket(msg);
		PrintLog.printLog("发送的消息：" + msg.toXML());
		IMMessage cMessage = new IMMessage();
		// Type 1 with the user's own hxid as sender marks the record as sent by this user.
		cMessage.setMsgType(1);
		cMessage.setFromSubJid(mehxid);
		cMessage.setContent(body);
		cMessage.setTime(time);
		MessageManager.getInstance(this).saveIMMessage(to, cMessage);
		reload();
	}

	@Override
	public void widgetClick(View v) {
		if (v == chat_return_bt) {
			finish();
		} else if (v == messageSendBtn) {
			String str = messageInput.getText().toString();
			// Only an exactly empty string is refused here; this check runs on the raw text,
			// before emoji filtering.
			if ("".equals(str)) {
				Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				sendMessage(str);
				// The input is cleared only after a successful send.
				messageInput.setText("");
			} catch (Exception e) {
				Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			IMMessage imMessage = (IMMessage) intent.getParcelableExtra("immessage.key");
			// Broadcasts for other conversations are ignored; the sender is compared with the full
			// JID.
			if (imMessage != null && to.equals(imMessage.getFromSubJid())) {
				reload();
			}
		}
	};
}
