/*
 * Shows the signed-in user's conversations as a pull-to-refresh list with one row per key of
 * MessageManager.namedata, and each key is a JID. onCreate and onResume copy the keys into
 * gridViewData, and the adapter reads that same list. While the activity is resumed, a broadcast
 * for a new message rebuilds the list with the sender first and marks that row as new. Each row
 * shows the last stored message and a name and avatar, taken from CacheUserData or fetched on a
 * worker thread, cached, and then bound through mHandler on the UI thread. Tapping a row opens the
 * one-to-one or group chat screen.
 */
package com.evtanix.hxtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.Manager.MessageManager;
import com.evtanix.hxtd.view.chat.ChatActivity;
import com.soldabex.chat.ChatRoomsActivity;
import com.soldabex.data.CacheUserData;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.tools.Tools;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.solmemex.http.UseDataJson;
import com.testin.commplatform.TestinAgent;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 3号页面
 *
 */
@SuppressLint("HandlerLeak")
public class MessageView3 extends Activity implements XListView.IXListViewListener {

	/**
	 * Kept as a field because the adapter's getView inflates rows with it.
	 */
	public LayoutInflater inflater; 
	public View FragmentPage3view; 
	/**
	 * When true, the row at position 0 shows the new-message badge; the receiver sets it and any
	 * row tap clears it.
	 */
	public boolean isnewmess=false;
	
	MyAdapter myAdapter;
    /**
     * Live key view of MessageManager.namedata, refreshed in onResume; the receiver iterates
     * whichever view was taken last.
     */
    Set<String> keysetSet;
    private XListView mListView;
    private Handler mHandler;
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it followed by
     * setData redraws the rows.
     */
    private List<String> gridViewData;
    MessageManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestinAgent.onError(this);
		TestinAgent.postBaseData(this);
		inflater = getLayoutInflater(); 
		manager = MessageManager.getInstance(MessageView3.this);
		FragmentPage3view=( LinearLayout)inflater.inflate(R.layout.fragment_3, null);
		this.setContentView(FragmentPage3view);
		keysetSet = MessageManager.namedata.keySet();
		
		mListView = (XListView) FragmentPage3view.findViewById(R.id.xiaoxiListView);
		// Only pull-to-refresh is enabled; onLoadMore is never triggered.
		mListView.setPullLoadEnable(false);
		myAdapter = new MyAdapter();
        gridViewData=new ArrayList<String>();
		// Row order follows the key set's iteration order.
		for (String c : keysetSet) {
			gridViewData.add(c);	
			System.out.println("用户消息："+c);
		}
		myAdapter.setData(gridViewData);
		mListView.setAdapter(myAdapter);
		mListView.setXListViewListener(this);
		// Created on the main thread, so Runnables posted from the worker threads in getView run
		// on the UI thread.
		mHandler = new Handler();
	}
	
	@Override
	protected void onPause() {
		TestinAgent.onPause(this);
		//注销广播
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		TestinAgent.onResume(this);
		//接收新消息广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("roster.newmessage");	
		registerReceiver(receiver, filter);
		// Rebuilding on every resume picks up conversations that were added while the screen was
		// hidden.
		keysetSet = MessageManager.namedata.keySet();
		// Removing the list from itself empties it but keeps the instance that the adapter holds.
		gridViewData.removeAll(gridViewData);
		for (String c : keysetSet) {
			gridViewData.add(c);
		}
		myAdapter.setData(gridViewData);
		super.onResume();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("roster.newmessage".equals(action)) {
				IMMessage message = intent.getParcelableExtra("immessage.key");
				gridViewData.removeAll(gridViewData);
				// The sender goes first so that the badge on position 0 marks it.
				gridViewData.add(message.getFromSubJid());
				// The remaining keys are appended with the sender skipped to avoid a duplicate;
				// e.g. keys {a, b} and a message from b give [b, a], while a sender c that is not
				// yet a key gives [c, a, b]. The flag is set only if at least one other key
				// exists.
				for (String c : keysetSet) {
					if(!c.equals(message.getFromSubJid())){
						gridViewData.add(c);	
						isnewmess=true;
					}
				}
				myAdapter.setData(gridViewData);
			}
		}
	};
	
	class MyAdapter extends BaseAdapter{

		/**
		 * Holds the caller's list reference; setData must run before the adapter is attached, or
		 * getCount fails.
		 */
		private List<String> data;
		Context context;
		public void setData(List<String> data) {
			this.data = data;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return data.size();
		}
		
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so the views
			// captured below belong only to this row; a row whose profile is not cached starts a
			// new fetch each time it is bound.
			final RelativeLayout xiaoxi_item = (RelativeLayout)
			inflater.inflate(R.layout.xiaoxi_item, null);
			TextView xiaoxi_name = (TextView) xiaoxi_item.findViewById(R.id.xiaoxi_name);
			TextView xiaoxi_time = (TextView) xiaoxi_item.findViewById(R.id.xiaoxi_time);
			TextView xinqing = (TextView) xiaoxi_item.findViewById(R.id.xinqing);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        // The mood text sits below the name, left-aligned with it, 8dp down and 50dp clear of
	        // the right edge.
	        lp.setMargins(0, Tools.dip2px(MessageView3.this, 8), Tools.dip2px(MessageView3.this, 50), 0);
			lp.addRule(RelativeLayout.BELOW, xiaoxi_name.getId());
			lp.addRule(RelativeLayout.ALIGN_LEFT, xiaoxi_name.getId());
			xinqing.setLayoutParams(lp);
			ImageView gz_sex = (ImageView)xiaoxi_item. findViewById(R.id.gz_sex);
			gz_sex.setVisibility(View.GONE);
			final TextView xiaoxi_new=(TextView)xiaoxi_item.findViewById(R.id.xiaoxi_new);
			// The badge appears only on the first row while isnewmess is set.
			if(position==0&&isnewmess){
				xiaoxi_new.setVisibility(View.VISIBLE);
			}
			final ImageView xiaoxi_touxiang=(ImageView)xiaoxi_item. findViewById(R.id.xiaoxi_touxiang);

			String mapkey=data.get(position);
			ArrayList<IMMessage> messlist=MessageManager.namedata.get(mapkey);
			final String userid=data.get(position);
			//JID域名不是单聊域名时视为群组
			final boolean isqunzu=userid.split("@")[1].equals("im.example")?false:true;
			
			xiaoxi_item.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					xiaoxi_new.setVisibility(View.GONE);
					isnewmess=false;
					// One-to-one chats pass the bare user name as "to"; groups pass it as "from".
					if(!isqunzu){
						Intent intent = new Intent(MessageView3.this, ChatActivity.class);
						Bundle extras = new Bundle();
						extras.putString("to", StringUtil.getUserNameByJid(data.get(position)));
						intent.putExtras(extras);
						startActivity(intent);
					}else{
						Intent intent = new Intent(MessageView3.this, ChatRoomsActivity.class);
						Bundle extras = new Bundle();
						extras.putString("from", StringUtil.getUserNameByJid(data.get(position)));
						intent.putExtras(extras);
						startActivity(intent);
					}
				}});
			// The JID-derived name is a placeholder until profile data replaces it.
			xiaoxi_name.setText(""+StringUtil.getUserNameByJid(userid));
			if(messlist!=null&&messlist.size()>0){
				// Shows the last element of the stored list; a null or empty time leaves the time
				// blank.
				IMMessage mess=messlist.get(messlist.size()-1);
				if(mess.getTime()!=null&&!mess.getTime().equals("")){
				xiaoxi_time.setText(Tools.friendly_time(mess.getTime()));
				}else{
				xiaoxi_time.setText("");
				}
				xinqing.setText(mess.getContent());
			}
			// A cached profile binds at once, with no network call.
			JSONObject jsonobj=CacheUserData.getMapdata2(userid);
			if(jsonobj!=null){
				try {
					String name;
					String thumbPhotoUrl2 ;
					// Groups read groupName/groupAvatar and users read alias/avatar; a missing key
					// throws JSONException, so the JID-derived name stays.
					if(isqunzu){
						name = jsonobj.getString("groupName");
						thumbPhotoUrl2 = jsonobj.getString("groupAvatar");
					}else{
						name = jsonobj.getString("alias");
						thumbPhotoUrl2 = jsonobj.getString("avatar");
					}
					xiaoxi_name.setText(name);
					ImageLoader.getInstances().displayImage(thumbPhotoUrl2,xiaoxi_touxiang, new ImageLoader.OnImageLoaderListener() {
		            	@Override
		    			public void onProgressImageLoader(ImageView imageView, int currentSize, int totalSize) {
		    			}
		    			@Override
		    			public void onFinishedImageLoader(ImageView imageView, Bitmap loadedImage) {
		    				if (loadedImage != null) {
		    					
		    					// Only a successfully loaded bitmap replaces the image, with
		    					// rounded corners.
		    					imageView.setImageBitmap(BitmapTools.getRoundedCornerBitmap(loadedImage));
		    				}
		    			}
					}); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// On a cache miss the request runs off the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonobj;
							if(isqunzu){
								 jsonobj=UseDataJson.getUseDataJson("http://203.0.113.5:8989/hxApi/1006.json",createJSONObject2(StringUtil.getUserNameByJid(userid)));
							}else{
								 jsonobj=UseDataJson.getUseDataJson("http://203.0.113.5:8989/hxApi/0203.json",createJSONObject(StringUtil.getUserNameByJid(userid)));
							}
							int iskong = jsonobj.getInt("iskong");
							// Only when iskong is 1 is "content" read and cached; any other value
							// leaves the row as it is.
							if (iskong == 1) {
								 final JSONObject jsonObject=jsonobj.getJSONObject("content");
								 // Saving before the post lets later getView calls for this JID
								 // bind from the cache instead of fetching again.
								 CacheUserData.saveMapdata(userid, jsonObject);
					        		// View updates must run on the UI thread, so they go through
					        		// mHandler.
					        		mHandler.post(new Runnable() {
							              @Override
							              public void run() {
											try {
												String name;
												String thumbPhotoUrl2 ;
												if(isqunzu){
													name = jsonObject.getString("groupName");
													thumbPhotoUrl2 = jsonObject.getString("groupAvatar");
												}else{
													name = jsonObject.getString("alias");
													thumbPhotoUrl2 = jsonObject.getString("avatar");
												}
												xiaoxi_name.setText(name);
												ImageLoader.getInstances().displayImage(thumbPhotoUrl2,xiaoxi_touxiang, new ImageLoader.OnImageLoaderListener() {
							    	            	@Override
							    	    			public void onProgressImageLoader(ImageView imageView, int currentSize, int totalSize) {
							    	    			}
							    	    			@Override
							    	    			public void onFinishedImageLoader(ImageView imageView, Bitmap loadedImage) {
							    	    				if (loadedImage != null) {
							    	    					
							    	    					imageView.setImageBitmap(BitmapTools.getRoundedCornerBitmap(loadedImage));
							    	    				}
							    	    			}
												}); 
											} catch (JSONException e) {
												e.printStackTrace();
											}
							              }
							          });
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}).start();
			}

			return xiaoxi_item;
		}
	}
	
	/**
	 * Builds {"authcode": ..., "content": {"userId": account}} for the user-profile request.
	 */
	public static JSONObject createJSONObject(String account) {
		
		JSONObject param = new JSONObject();
		JSONObject object = new JSONObject();
		try {		
			param.put("userId", account);
			object.put("authcode", "YOUR_AUTHCODE");
			object.put("content", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Same shape as createJSONObject, but with "groupId" for the group-profile request.
	 */
	public static JSONObject createJSONObject2(String account) {
		
		JSONObject param = new JSONObject();
		JSONObject object = new JSONObject();
		try {		
			param.put("groupId", account);
			object.put("authcode", "YOUR_AUTHCODE");
			object.put("content", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Ends both header and footer animations and sets the last-refresh label to "just now".
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		// Refresh re-reads nothing; after 2000 ms it only redraws the current list and ends the
		// animation.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                myAdapter.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
		
	}

	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bl;
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			//不杀死进程，只将界面退到后台
			Intent startMain = new Intent("android.intent.action.MAIN");
			startMain.addCategory("android.intent.category.HOME");
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			// The default key handling still runs after the home screen is launched.
			bl = super.onKeyUp(keyCode, event);
		} else {
			bl =super.onKeyUp(keyCode, event);
		}
		return bl;
	}

}
