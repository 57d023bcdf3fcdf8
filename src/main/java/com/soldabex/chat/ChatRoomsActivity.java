/*
 * Shows one group chat room. On create it turns the "from" extra into a bare group id, sets the
 * title from cached group data or from a background request, and wires up the back, send and info
 * controls. Each onResume reloads stored messages for the room's conference address, hands them to
 * the inner adapter and registers a receiver for "roster.newmessage" broadcasts; onPause
 * unregisters it. Sending passes a groupchat packet to the room object held in
 * ChatRoomsService.MultiUserChatMAP, then saves a local copy and reloads the list. The handler
 * registered with the application lets other code close this screen by sending message 0.
 */
package com.soldabex.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.MyApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.Manager.MessageManager;
import com.soldabex.data.CacheUserData;
import com.soldabex.service.ChatRoomsService;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.tools.EmojiFilter;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.tools.Tools;
import com.soldabex.view.CreateDiscussionGroup;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.solmemex.http.UseDataJson;
import com.testin.commplatform.TestinAgent;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomsActivity extends Activity implements View.OnClickListener{
	/**
	 * Created on the main thread, so background work posts view updates through it; a message with
	 * what 0 finishes this activity and any other value is ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: 
				finish();
				break;
			default:
				break;
			}
		}  
	};
	
	
	private MultiUserChat multiUserChat=null;
	/**
	 * Null until the first onResume; replaced on resume, after each send and on each matching
	 * broadcast.
	 */
	private ArrayList<IMMessage> message_pool = null;
	private MessageListAdapter adapter = null;
	private EditText messageInput = null;
	private Button messageSendBtn = null;	
	private ListView listView ; 

	
	protected String from;//群Id（不含域名）
	private TextView tvChatTitle;
	private ImageButton user_info_icon;
	private ImageView userInfo;
	private ImageView chat_return_bt;
	private ImageView chat_morebt;
	private RelativeLayout chat_morelayout;
	private RelativeLayout chat_layout1,chat_layout2,chat_layout3,chat_layout4;
	
	
	
	 /**
	  * Page size passed to every MessageManager load; static, so shared by all instances.
	  */
	 private static int pageSize = 10;
	 
	/**
	 * Group profile from CacheUserData keyed by the full conference address; its "groupName"
	 * becomes the title.
	 */
	private JSONObject chatRoomsJSONObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestinAgent.onError(this);
		TestinAgent.postBaseData(this);
		//把自己加到MyAPP  
		MyApplication mAPP = (MyApplication) this.getApplication();
		//以名称来区分不同activity
		mAPP.addMapActivity("ChatRoomsActivity" , this,mHandler); 
		setContentView(R.layout.chat);
		
		tvChatTitle = (TextView) this.findViewById(R.id.to_chat_name);
		//获取群jid，如chat01@conference.chat.example
		
		from=this.getIntent().getStringExtra("from");
		// From here on from is used as the bare group id, and every full room address below is
		// rebuilt by appending "@conference.chat.example" to it.
		from=StringUtil.getUserNameByJid(from);
		tvChatTitle.setText(""+from);
		// The logged-in user's id, used as the nickname part of outgoing packets and as the sender
		// of locally saved messages.
		meJidStr= ActivitySupport.getactivitySupport(ChatRoomsActivity.this).getLoginConfig().getHxidString();
		// Must run before onResume, which uses the adapter and listView created in init.
		init();
		// A cache hit sets the title at once; a miss starts the network lookup below.
		chatRoomsJSONObject = CacheUserData.getMapdata2(from + "@conference.chat.example");
		if(chatRoomsJSONObject == null)
		{
		// The request runs off the main thread; only the title change is posted back through
		// mHandler, because views may only be touched on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject upDataObj,jsonObject;
				try {
					// Body shape is {"authcode": ..., "content": {"groupId": from}}.
					upDataObj = createJSONObject2(""+from);
					 jsonObject = UseDataJson.getUseDataJson("http://203.0.113.5:8989/hxApi/1006.json", upDataObj);
					final JSONObject jsonObject2 ;
					// Only "iskong" equal to 1 counts as a found group; its "content" is cached
					// under the conference address so later opens skip the request, and any other
					// value leaves the bare id as title.
					if(jsonObject.getInt("iskong") == 1){
						jsonObject2 = jsonObject.getJSONObject("content");
						CacheUserData.saveMapdata(from+"@conference.chat.example",jsonObject2);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
                                try {
                                	String strname=jsonObject2.getString("groupName");
									jsonObject2.getString("groupAvatar");
									tvChatTitle.setText(strname);
								} catch (JSONException e) {
									
									e.printStackTrace();
								}
                                
							}
						});
						 
						}
					
				} catch (Exception e) {
					
					// Network or JSON failures are only printed; the title stays the bare id.
					e.printStackTrace();
				}
			}
		}).start();
		}else{
			try {
				tvChatTitle.setText(chatRoomsJSONObject.getString("groupName"));
			} catch (JSONException e) {
			
				e.printStackTrace();
			}
		}
		
			}
	
	private void init(){
		chat_return_bt = (ImageView) this.findViewById(R.id.chat_return_bt);
		messageInput = (EditText) findViewById(R.id.chat_content);
		messageSendBtn = (Button) findViewById(R.id.chat_sendbtn);
		chat_morebt = (ImageView) findViewById(R.id.chat_morebt);
		// In this screen the more button is hidden and the info icon shown.
		chat_morebt.setVisibility(View.GONE);
		user_info_icon=(ImageButton)findViewById(R.id.user_info_icon);
		user_info_icon.setVisibility(View.VISIBLE);
	
		
		chat_return_bt.setOnClickListener(this);
		messageInput.setOnClickListener(this);
		messageSendBtn.setOnClickListener(this);
		
		userInfo = (ImageView) findViewById(R.id.user_info);
		userInfo.setOnClickListener(this);
		
		//处理listView
		listView = (ListView) findViewById(R.id.chat_list);
		listView.setCacheColorHint(Color.TRANSPARENT); //防止拖动闪黑屏
		// message_pool is still null here; getCount returns 0 until onResume supplies a list.
		adapter = new MessageListAdapter(ChatRoomsActivity.this,message_pool,listView);
		LayoutInflater.from(ChatRoomsActivity.this);
		listView.setAdapter(adapter);
	}
	@Override
	protected void onPause(){
         
         TestinAgent.onPause(this);
		// Paired with registerReceiver in onResume, so the receiver is registered exactly once per
		// visible period.
		unregisterReceiver(receiver);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		TestinAgent.onResume(this);
		// Loads with arguments 10 and pageSize, while sendMessage and the receiver pass 1 and
		// pageSize.
		message_pool = MessageManager.getInstance(this).getMessageListByFrom(from+"@conference.chat.example", 10, pageSize);
		refreshMessage(message_pool);
		
		IntentFilter filter=new IntentFilter();
		filter.addAction("roster.newmessage"); // 定义该Receiver可以接收到的action,哪些action将被接收
		registerReceiver(receiver, filter);
		
		//处理listview
		adapter.refreshList(message_pool);
		// Scrolls to the newest row, e.g. 10 loaded messages select position 9.
		listView.setSelection(message_pool.size()-1);
		super.onResume();
	}
	/**
	 * 更新界面显示的消息
	 * @param messages
	 */
	protected void refreshMessage(List<IMMessage> messages) {
		
		adapter.refreshList(messages);
	}
	/**
	 * 发送消息
	 * @param messageContent
	 */
	private String meJidStr="";
	/**
	 * Builds a Smack groupchat packet addressed to the room, with sender "room/meJidStr" and the
	 * send time as property "immessage.time".
	 */
	protected void sendMessage(String messageContent){
				Calendar calendar = Calendar.getInstance();IMMessage newMessage;
				long curDate = calendar.getTimeInMillis();
			    // The same millisecond string goes on the packet and on the local copy, so both
			    // carry one timestamp.
			    String time=""+curDate;
			    org.jivesoftware.smack.packet.Message message =new org.jivesoftware.smack.packet.Message();
			    message.setProperty("immessage.time", time);
				//去掉表情
				String EmojiFilterMessage = EmojiFilter.filterEmoji(messageContent);
				message.setBody(EmojiFilterMessage);
				message.setTo(from+"@conference.chat.example");
				message.setFrom(from+"@conference.chat.example/"+meJidStr);
				message.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
				try{
					// Rooms are looked up by bare group id; if none is found or sending throws, a
					// toast is shown and the method returns before saving, so a failed message
					// never reaches local history.
					MultiUserChat multiUserChat=ChatRoomsService.MultiUserChatMAP.get(from);
					if(multiUserChat != null){
						try {
							multiUserChat.sendMessage(message);
						} catch (Exception e) {
							Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
							return;
						}
					}else{
						Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
						return;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
						newMessage = new IMMessage();
						// Type 1 marks an outgoing message; getView picks the outgoing layout for
						// any type other than 0.
						newMessage.setMsgType(1);
						newMessage.setFromSubJid(meJidStr);
						newMessage.setContent(EmojiFilterMessage); //保存去掉表情后的文字	
						newMessage.setTime(time);
						MessageManager.getInstance(this).saveIMMessage(from+"@conference.chat.example", newMessage);
						// Reloads from storage rather than appending, so the list shows exactly
						// what MessageManager holds.
						message_pool = MessageManager.getInstance(ChatRoomsActivity.this).getMessageListByFrom(from+"@conference.chat.example", 1, pageSize);
						refreshMessage(message_pool);
						
	}
	
	/**
	 * Builds the group lookup body: an outer object with "authcode" and a "content" object holding
	 * "groupId".
	 */
	public static JSONObject createJSONObject2(String groupId){
		JSONObject FormToDateJsonObject=new JSONObject();
		JSONObject FormToSendJsonObject=new JSONObject();
		try {
			FormToDateJsonObject.put("groupId", groupId);
			FormToSendJsonObject.put("authcode", "YOUR_AUTHCODE");
			FormToSendJsonObject.put("content", FormToDateJsonObject);
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return FormToSendJsonObject;
	}

	@Override
	public void onClick(View v) {
		// 按钮事件监听
		if (v == chat_return_bt){
			this.finish();
		}else if (v == messageSendBtn) {	//发送消息
			String str = messageInput.getText().toString();
			// Only an exactly empty string is rejected; whitespace-only text is sent.
			if ("".equals(str)){
				Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			try{
				sendMessage(str);
				// Input is cleared only when sendMessage returns; if it throws, the text is put
				// back.
				messageInput.setText("");
			}catch(Exception e){
				Toast.makeText(ChatRoomsActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
				messageInput.setText(str);
			}
			
		}else if(v == userInfo){
			// Opens CreateDiscussionGroup for this existing group: "meUser" carries the bare group
			// id and "isCreata" is false.
			Intent info = new Intent(ChatRoomsActivity.this, CreateDiscussionGroup.class);
			Bundle bundle = new Bundle();
			bundle.putString("meUser", from);
			bundle.putBoolean("isCreata", false);
			info.putExtras(bundle);
			startActivity(info);
		}
		
	}
	
	
	/**
	 * Holds the current message list and builds one row per message, newest last.
	 */
	private class MessageListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<IMMessage> items;
		private ListView adapterList;
		private Context context;
		/**
		 * Per-row scratch values, reset at the start of each getView so a row never shows the
		 * previous row's profile.
		 */
		private JSONObject jsonObject = null;
		private String metouxiang = null;
		private String username = null;
		
		public MessageListAdapter(Context context,List<IMMessage> items,ListView adapterList){
			this.context = context;
			this.items = items;
			this.adapterList = adapterList;
		} 
		
		//刷新内容
		public void refreshList(List<IMMessage> items){
			// The list is hidden while items are swapped and the selection moved, then shown
			// again.
			listView.setVisibility(View.GONE);
			this.items = items;
			listView.requestLayout();
			this.notifyDataSetChanged();
			if(items.size() > 0){
				adapterList.setSelection(items.size()-1);
				
			}
			adapterList.setSelection(items.size()-1);
			adapterList.setSelection(adapterList.getBottom());
			// 将消息加载到界面
			listView.setVisibility(View.VISIBLE);
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list, which is the state right after construction.
			return items==null? 0:items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so no row keeps
			// views from an earlier position.
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final IMMessage message = items.get(position);
			View view;
			// Type 0 uses the incoming layout; any other type uses the outgoing one.
			if(message.getMsgType() == 0){
				 view =inflater.inflate(R.layout.formclient_chat_in, null);
			}else{
				 view =inflater.inflate(R.layout.formclient_chat_out, null);
			}
			final TextView useridView = (TextView) view.findViewById(R.id.formclient_row_userid);
			final TextView dateView = (TextView) view.findViewById(R.id.formclient_row_date);
			TextView msgView = (TextView) view.findViewById(R.id.formclient_row_msg);
			final ImageView from_head = (ImageView) view.findViewById(R.id.from_head);
			
			if(message.getMsgType() == 0 ){ 
				String heder = message.getFromSubJid();
				useridView.setText(heder+"");
			}else {
				// Outgoing rows prefix the sender with "我" (me).
				String headerme = "我"+message.getFromSubJid();
				useridView.setText(headerme);
			}
			//设置默认值
			jsonObject = null;
			metouxiang = null;
			username = null;
			//好友头像
			if(!(from+"@conference.chat.example").equals(message.getFromSubJid())){
				jsonObject = CacheUserData.getMapdata(StringUtil.getJidByName(message.getFromSubJid()));
				System.out.println("++++++++读取缓存中个人资料+++++++"+message.getFromSubJid()+"groupchat.example");
			}else{
				//默认头像
				from_head.setBackgroundResource(R.drawable.ic_launcher);
				
			}
			if(jsonObject != null){
				try {
					// A cached profile supplies "alias" as the shown name and "avatar" as an image
					// address loaded asynchronously and rounded when finished.
					metouxiang = jsonObject.getString("avatar");
					username = jsonObject.getString("alias");
					//设置值
					useridView.setText(""+username);
					if(metouxiang != null){
						 ImageLoader.getInstances() .displayImage(metouxiang, from_head,new ImageLoader.OnImageLoaderListener (){
							
							@Override
							public void onProgressImageLoader(ImageView imageview, int current, int total) {
								
								
							}
							@Override
							public void onFinishedImageLoader(ImageView imageview, Bitmap bitmap) {
								
								imageview.setImageBitmap(BitmapTools.getRoundedCornerBitmap(bitmap));
							}
						});
						}
						
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}else{
				//http请求个人信息
				if(!(from+"@conference.chat.example").equals(message.getFromSubJid())){
					new Thread(new Runnable() {
					
					@Override
					public void run() {
						System.out.println("+++++++++请求个人资料++++++"+StringUtil.getUserNameByJid(message.getFromSubJid()));
						final JSONObject jsonObject = CacheUserData.gethttpMapdata(StringUtil.getUserNameByJid(message.getFromSubJid()));
						try {
							if(jsonObject != null){
								final String metouxiang = jsonObject.getString("avatar");
								final String username = jsonObject.getString("alias");
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										//设置值
										useridView.setText(""+username);
										if(metouxiang != null){
											
											 ImageLoader.getInstances() .displayImage(metouxiang, from_head,new ImageLoader.OnImageLoaderListener (){
												
												@Override
												public void onProgressImageLoader(ImageView imageview, int current, int total) {
													
													
												}
												@Override
												public void onFinishedImageLoader(ImageView imageview, Bitmap bitmap) {
													
													imageview.setImageBitmap(BitmapTools.getRoundedCornerBitmap(bitmap));
												}
											});
											 
											}
									}
								});
								
							}
						
				} catch (JSONException e) {
				
					e.printStackTrace();
				}
						return;
					}
				}).start();
				}
			}
			
			// The date label appears only on every fifth row: positions 0, 5 and 10 show it, while
			// 1 to 4 hide it.
			if(position%5 !=0){
				dateView.setVisibility(View.GONE);
			}else {
				dateView.setText(""+(Tools.getday(message.getTime())).toString());
			}
			msgView.setText(message.getContent());
			return view;
		}
		
	}
	private boolean isshow_chat_morelayout = false;
	/**
	 * Only "roster.newmessage" broadcasts whose message comes from this room's address trigger a
	 * reload; the refresh is posted through mHandler to the main thread.
	 */
	private  BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); //获取action
			if("roster.newmessage".equals(action)){ //新消息接受
				// The message arrives as a Parcelable under the key "immessage.key".
				IMMessage newMessage = (IMMessage) intent.getParcelableExtra("immessage.key");
				if(newMessage.getFromSubJid().equals(from+"@conference.chat.example")){
				message_pool = MessageManager.getInstance(context).getMessageListByFrom(from+"@conference.chat.example",1,pageSize);
			 	mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						refreshMessage(message_pool);
					}
				});
			 }
			}
		}
	};
	
}
