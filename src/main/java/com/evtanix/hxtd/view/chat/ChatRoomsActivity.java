/*
 * Shows one group chat room. On creation it registers itself and its handler with the application,
 * builds the views, and sets the title from the "from" extra. The title then takes the group name,
 * read from cached group info or fetched on a background thread and posted back to the UI thread.
 * Each resume reloads the room's messages from MessageManager into MessageListAdapter and
 * registers a receiver that reloads them when a "roster.newmessage" broadcast names this room;
 * onPause unregisters it. Sending goes through the room's MultiUserChat in ChatRoomsService's map,
 * then the message is stored locally and the list reloaded.
 */
package com.evtanix.hxtd.view.chat;

import com.evtanix.hxtd.data.Urldata;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.Manager.MessageManager;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.chat.service.ChatRoomsService;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.evtanix.hxtd.data.UserInfoJSONObjectData;
import com.evtanix.hxtd.http.HttpGetGroupInfo;
import com.evtanix.hxtd.tools.EmojiFilter;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;
import com.evtanix.hxtd.tools.printlog.PrintLog;
import com.evtanix.hxtd.view.contact.CreateGroupActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ChatRoomsActivity extends BaseActivity {

    /**
     * Passed as the third argument of getMessageListByFrom in every reload (onResume, sendMessage
     * and the receiver), so one change affects all three; it is static and shared by all
     * instances.
     */
    private static int pageSize = 10;
    private ListView listView;
    private MultiUserChat multiUserChat = null;
    /**
     * Replaced, not mutated, on each reload; the adapter copies it in refreshList, so a new
     * assignment shows only after refreshList runs.
     */
    private ArrayList<IMMessage> message_pool = new ArrayList<IMMessage>();
    private MessageListAdapter adapter = null;
    private EditText messageInput = null;
    private Button messageSendBtn = null;
    private ImageView chat_return_bt;
    private ImageView chat_morebt, userInfo;
    private TextView tvChatTitle;
    /**
     * The logged-in user's id from the login config, used as the resource of the sender address
     * and as the sender of stored outgoing messages; empty until getdata runs.
     */
    private String mehxid = "";
    private ImageButton user_info_icon;
    /**
     * Cached group info for this room, looked up by the full room address; null when nothing is
     * cached yet.
     */
    private JSONObject chatRoomsJSONObject;
    private HttpGetGroupInfo httpGetGroupInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        HXApplication mAPP = (HXApplication) getApplication();
        // Registers this activity with its mHandler under a fixed key; that handler finishes the
        // activity on what 0.
        mAPP.addMapActivity("ChatRoomsActivity", this, mHandler);

        setContentView(R.layout.chat);

        // Created before getdata because getdata's background thread uses it to build the request.
        httpGetGroupInfo = new HttpGetGroupInfo();
        initView();
        getdata();
    }

    @Override
    public void initView() {

        tvChatTitle = (TextView) findViewById(R.id.to_chat_name);
        chat_return_bt = (ImageView) findViewById(R.id.chat_return_bt);
        messageInput = (EditText) findViewById(R.id.chat_content);
        messageSendBtn = (Button) findViewById(R.id.chat_sendbtn);

        chat_morebt = (ImageView) findViewById(R.id.chat_morebt);
        chat_morebt.setVisibility(View.GONE);

        user_info_icon = (ImageButton) findViewById(R.id.user_info_icon);
        user_info_icon.setVisibility(View.VISIBLE);

        // 设置事件响应
        chat_return_bt.setOnClickListener(this);
        messageInput.setOnClickListener(this);
        messageSendBtn.setOnClickListener(this);

        userInfo = (ImageView) findViewById(R.id.user_info);
        userInfo.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.chat_list);
        listView.setCacheColorHint(Color.TRANSPARENT);
        // The adapter gets mHandler so its copy popup can post what 1000 back here for the toast.
        adapter = new MessageListAdapter(this, listView, mHandler);
        // The pool is still empty here; real messages are loaded in onResume.
        adapter.refreshList(message_pool);
        listView.setAdapter(adapter);

    }

    /**
     * Name part of the room, taken from the "from" extra; every room address in this class is this
     * value plus the conference suffix. Null until getdata runs.
     */
    protected String from;

    /**
     * 用于接受Message的Handler
     */
    @SuppressLint("ShowToast")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // what 0 closes the room; what 1000 comes from the adapter after a copy and shows a
            // toast.
            switch (msg.what) {
                case 0:
                    PrintLog.printLog("\u6536\u5230\u7fa4\u9000\u51fa\u7684\u6d88\u606f");
                    finish();
                    break;

                case 1000:
                    Toast.makeText(ChatRoomsActivity.this, "\u590d\u5236\u6210\u529f", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    public void getdata() {
        from = getIntent().getStringExtra("from");
        from = StringUtil.getUserNameByJid(from);
        // If the extra is missing, "" + null shows the text "null" as the title.
        tvChatTitle.setText("" + from);

        mehxid = ActivitySupport.getactivitySupport(ChatRoomsActivity.this).getLoginConfig().getHxidString();
        chatRoomsJSONObject = UserInfoJSONObjectData.getMapUserInfoJSONObject(from + "@conference.chat.example");

        if (chatRoomsJSONObject == null) {
            // The group info request runs off the main thread, since Android rejects network calls
            // made there.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        JSONObject request = httpGetGroupInfo.createJSONObject("" + from);
                        final JSONObject mJSONObject = HttpRequestData.RequestData(
                                Urldata.qunzuinfo, request);

                        // A REQUEST_RESULTS of 0 is treated as success; any other value leaves the
                        // bare room name as the title.
                        if (mJSONObject.getInt("REQUEST_RESULTS") == 0) {
                            final JSONObject jsonObject = mJSONObject.getJSONObject("content");

                            // 用jsonObject实体类存储用户的信息，方便我们直接从数据中直接取
                            UserInfoJSONObjectData.saveMapdata(from + "@conference.chat.example", jsonObject);

                            // The title update is posted to mHandler so it runs on the UI thread
                            // that owns the views.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    try {
                                        final String strname = jsonObject.getString("groupName");
                                        jsonObject.getString("groupAvatar");

                                        tvChatTitle.setText(strname);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any failure, such as a network error or a missing key, is only logged,
                        // and the title keeps the bare room name.
                        e.printStackTrace();
                    }
                }
            }).start();
        } else
            try {
                tvChatTitle.setText(chatRoomsJSONObject.getString("groupName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the receiver only runs while the room is in
        // the foreground.
        this.unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume brings in messages stored while the activity was paused.
        message_pool = MessageManager.getInstance(this)
                .getMessageListByFrom(from + "@conference.chat.example", 10, pageSize);
        refreshMessage(message_pool);

        IntentFilter filter = new IntentFilter();
        filter.addAction("roster.newmessage");
        this.registerReceiver(receiver, filter);
        adapter.refreshList(message_pool);
        // Scrolls to the last message; with an empty pool this selects -1.
        listView.setSelection(message_pool.size() - 1);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Forwards to the adapter, which copies the list and redraws.
     */
    protected void refreshMessage(List<IMMessage> messages) {

        adapter.refreshList(messages);

    }

    /**
     * Sends the text to the room, if a live MultiUserChat exists for it, then stores it locally as
     * an outgoing message and reloads the list. It is stored even when there is no live chat; a
     * failed send throws and stores nothing.
     */
    protected void sendMessage(String messageContent) {
        Calendar calendar = Calendar.getInstance();
        long curDate = calendar.getTimeInMillis();
        // One millisecond timestamp string serves as both the XMPP property and the stored
        // record's time, so the two agree.
        String time = curDate + "";

        String XMPP_CHATPRPPERTY_IMMESSAGETIME = "immessage.time";

        org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
        msg.setProperty(XMPP_CHATPRPPERTY_IMMESSAGETIME, time); // set
                                                                // xml
                                                                // message
                                                                // property
        String EmojiFilterMessage = EmojiFilter.filterEmoji(messageContent);
        // The filtered text is both sent and stored, so local history matches what went out.
        msg.setBody(EmojiFilterMessage);// here is your text message

        // The message goes to the room address and comes from that address plus the user's id as
        // resource.
        msg.setTo(from + "@conference.chat.example");
        msg.setFrom(from + "@conference.chat.example/" + mehxid);

        msg.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);

        PrintLog.printLog("\u53d1\u9001\u7684\u7fa4\u4e3b\u6d88\u606f\uff1a" + msg.toXML());

        try {
            // Any send exception is rethrown as IllegalStateException, so onClick can restore the
            // input and nothing is stored.
            if (ChatRoomsService.MultiUserChatMAP.get(from) != null) {
                MultiUserChat chat = ChatRoomsService.MultiUserChatMAP.get(from);
                chat.sendMessage(msg);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            throw new IllegalStateException(e1);
        }

        // 保存聊天记录
        IMMessage cMessage = new IMMessage();

        // Type 1 marks the message as outgoing; the adapter uses the outgoing layout for any type
        // other than 0.
        cMessage.setMsgType(1);
        cMessage.setFromSubJid(mehxid);
        cMessage.setContent(EmojiFilterMessage);
        cMessage.setTime(time);
        // Saved under the room address, then the same page is reloaded so the new message appears.
        MessageManager.getInstance(this).saveIMMessage(from + "@conference.chat.example", cMessage);
        message_pool = MessageManager.getInstance(this)
                .getMessageListByFrom(from + "@conference.chat.example", 10, pageSize);
        refreshMessage(message_pool);

    }

    @Override
    public void onClick(View v) {
        if (v == chat_return_bt) {
            finish();
        } else if (v == messageSendBtn) {
            String str = messageInput.getText().toString();
            // Only exactly empty input is rejected; whitespace-only text is still sent.
            if ("".equals(str)) {
                Toast.makeText(this, "\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    sendMessage(str);
                    // The input is cleared only after sendMessage returns; on an exception the
                    // text is put back and a toast is shown.
                    messageInput.setText("");
                } catch (Exception e) {
                    Toast.makeText(this, "\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    messageInput.setText(str);
                }
            }
        } else if (v == userInfo) {
            // Opens CreateGroupActivity for this existing group: groupID is the room name and
            // isCreata is false.
            Intent intent = new Intent(this, CreateGroupActivity.class);
            Bundle bundle = new Bundle();

            bundle.putString("groupID", from);
            bundle.putBoolean("isCreata", false);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    // 广播接收者
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("roster.newmessage".equals(action)) {
                // The broadcast carries the new message as a Parcelable under "immessage.key".
                IMMessage imMessage = (IMMessage) intent.getParcelableExtra("immessage.key");

                // Reloads only when the message's sender equals this room's full address; others
                // are ignored.
                if (imMessage.getFromSubJid().equals(from + "@conference.chat.example")) {
                    message_pool = MessageManager.getInstance(context).getMessageListByFrom(
                            from + "@conference.chat.example", 10, pageSize);
                    // The list update is queued through mHandler, so it runs on the UI thread.
                    mHandler.post(new Runnable() {
                        public void run() {
                            refreshMessage(message_pool);
                            adapter.refreshList(message_pool);
                        }
                    });
                }
            }
        }
    };
}
