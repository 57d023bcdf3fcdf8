/*
 * Hosts the app's four screens as tabs, switched by four bottom radio buttons that recolour
 * themselves to mark the selected tab. onCreate loads recent chat messages into MessageManager's
 * shared cache and builds the tabs before wiring the buttons. It then prepares login settings,
 * checks the SD card and checks for an update. onResume restores the XMPP login if the connection
 * has dropped, registers a broadcast receiver that shows a new-message dot, and re-syncs the
 * button colours with the current tab. onPause unregisters that receiver. The Back key sends the
 * user to the home screen instead of closing the activity.
 */
package com.evtanix.hxtd;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evtanix.hxtd.Manager.MessageManager;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.ChartHisBean;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.evtanix.hxtd.chat.xmpp.LoginConfig;
import com.evtanix.hxtd.chat.xmpp.LoginTask;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.evtanix.hxtd.found.FoundActivity3;
import com.evtanix.hxtd.tools.updateapp.UpdateManager;
import com.evtanix.hxtd.view.contact.ContactActivity2;
import com.evtanix.hxtd.view.post.HomeViewActivity1;
import com.evtanix.hxtd.view.userinfo.MyInfoActivity4;
import com.testin.agent.TestinAgent;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

/***
 * 主ACTIVITY
 * 
 *
 */
public class MainTabActivity extends TabActivity {
private ContacterReceiver receiver=null;	

private LoginConfig loginConfig;
public ActivitySupport activitySupport;
TabHost tabHost;// 选项卡 
private RadioButton main_tab_bt1;// 底部菜单1
private RadioButton main_tab_bt2;// 底部菜单2
private RadioButton main_tab_bt3;// 底部菜单3
private RadioButton main_tab_bt4;// 底部菜单4
public final String tabname1="HomeViewActivity1";// 标签1名称
public final String tabname2="ContactActivity2"; // 标签2名称
public final String tabname3="FoundActivity3"; // 标签3名称
public final String tabname4="MyInfoActivity4"; // 标签4名称
private TextView main_tab_contact_new;// 小红点
/**
 * Counts home-button clicks up to two; a pair within 1000 ms counts as a double click and the
 * count then resets.
 */
int main_tab_bt1_count=0;// 标签1点击次数，用于点击两次首页按钮，回到最新
long firClick=0;// 第一次点击时间，用于计算双击
long secClick=0;// 第二次点击时间，用于计算双击
/**
 * Only the first reconnect() call sees true, and only that call waits before checking the
 * connection.
 */
private Boolean firstWakeUp=true;// 是否首次唤醒程序


HXApplication myApplication;

@Override
public void onCreate(Bundle savedInstanceState) { 
	super.onCreate(savedInstanceState);
	TestinAgent.init(this, "YOUR_TESTIN_APP_KEY");
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.main_tabhost);
	myApplication=(HXApplication) getApplication();
	myApplication.addActivity(this);
	// Tabs must exist before the buttons are wired, because their listeners switch tabs by tag.
	initMessageData();initTabView();initRadioButton();// 引入个组建
	activitySupport=ActivitySupport.getactivitySupport(MainTabActivity.this);
	// loginConfig must be set here, since checkUpdate below and reconnect() in onResume both read
	// it.
	loginConfig=activitySupport.getLoginConfig();
	receiver = new ContacterReceiver();
	checkSDOk(); // 检查SD卡是否正常
	checkUpdate(loginConfig.getHxidString()); // 检查是否有更新
}

@Override
protected void onDestroy() {
	super.onDestroy();
}


@Override
protected void onPause() {
	// regReceiver registers on a separate thread, so registration may not have happened yet; the
	// catch absorbs the exception unregisterReceiver throws in that case.
	try {
		unregisterReceiver(receiver);
	} catch (Exception e) {
	}
	super.onPause();
}

@Override
protected void onResume() {
	super.onResume();
	TestinAgent.onResume(this);
	
	reconnect();
	
	regReceiver();
	
	// Indices 0 to 3 follow the order in which initTabView adds the tabs, so the selected tab's
	// button gets the highlight colour and the others the dimmed one.
	switch (tabHost.getCurrentTab()) {
		case 0:
		main_tab_bt1.setTextColor(0xff71c671);
		main_tab_bt2.setTextColor(0xff878787);
		main_tab_bt3.setTextColor(0xff878787);
		main_tab_bt4.setTextColor(0xff878787);
		break;
		case 1:	
		main_tab_bt1.setTextColor(0xff878787);
		main_tab_bt2.setTextColor(0xff71c671);
		main_tab_bt3.setTextColor(0xff878787);
		main_tab_bt4.setTextColor(0xff878787);
		break;
		case 2:
		main_tab_bt1.setTextColor(0xff878787);
		main_tab_bt2.setTextColor(0xff878787);
		main_tab_bt3.setTextColor(0xff71c671);
		main_tab_bt4.setTextColor(0xff878787);		
		break;
		case 3:
		main_tab_bt1.setTextColor(0xff878787);
		main_tab_bt2.setTextColor(0xff878787);
		main_tab_bt3.setTextColor(0xff878787);
		main_tab_bt4.setTextColor(0xff71c671);		
		break;
		default:
		break;
	}
	
}

@Override
protected void onStop() {
	super.onStop();
	TestinAgent.onStop(this);
}


/**广播监听类**/
private class ContacterReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		if("roster.subscribe".equals(action)){
			
		}
		else if("roster.newmessage".equals(action)){
			// Only a new-message broadcast shows the dot; clicking the second tab's button hides
			// it again.
			main_tab_contact_new.setVisibility(View.VISIBLE);
		}
		else if("action_reconnect_state".equals(action)){
			// A missing extra is read as false, i.e. a failed reconnect.
			boolean isSuccess = intent.getBooleanExtra("reconnect_state", false);
			handReConnect(isSuccess);
		}else if("action_sys_msg".equals(action)){
			
		}else if("StarService".equals(action)){

		}
	}
}

XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
private void handReConnect(boolean isSuccess) {
}

public void regReceiver(){
	new Thread(new Runnable() {
		public void run() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("roster.subscribe");
			filter.addAction("roster.newmessage");
			filter.addAction("action_sys_msg");
			filter.addAction("action_reconnect_state");
			filter.addAction("StarService");
			registerReceiver(receiver, filter);
		}
	}).start();
}

/**
 * When external storage is not mounted, shows a dialog that cannot be cancelled by Back or an
 * outside touch and closes only through its confirm area.
 */
public void checkSDOk() {
	if (!android.os.Environment.MEDIA_MOUNTED.equals(Environment
			.getExternalStorageState())) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.prompt_box, null);
		final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
		alertDialog.setContentView(layout);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		RelativeLayout tishiqueding = (RelativeLayout) layout.findViewById(R.id.tishiqueding);
		TextView tishiwenzi = (TextView) layout.findViewById(R.id.tishiwenzi);
		tishiwenzi.setText("SD卡不可用,上传图片和浏览图片等部分功能不能正常使用");
		// 确定按钮
		tishiqueding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
	}

}

public void checkUpdate(String hxidString) {
	UpdateManager manager = new UpdateManager(MainTabActivity.this,hxidString);
	manager.checkUpdate();
}

// 解决唤醒程序时需要重新登录服务器
public void reconnect() {
	System.out.println("+++++++++++++++程序唤醒++++++++++++++++是否首次唤醒程序："+firstWakeUp);
	XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
	if(firstWakeUp){
		// On the first resume, the check runs 10 seconds later on the connection fetched above; it
		// then logs in again only if that connection is not connected.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!connection.isConnected()){
					System.out.println("+++++++++++++++10秒后重新登录服务器++++++++++++++++");
					XmppConnectionManager.disconnect();
					LoginTask loginTask=new LoginTask(MainTabActivity.this, loginConfig, false);
					loginTask.execute( );
				}
			}
		}, 10000);
	}else{
		// Later resumes check at once and also log in again when the connection is open but not
		// authenticated.
		if(!connection.isConnected()||!connection.isAuthenticated()){
			System.out.println("+++++++++++++++重新登录服务器++++++++++++++++");
			// The old connection is dropped before LoginTask runs, so the login starts from a
			// fresh connection.
			XmppConnectionManager.disconnect();
			LoginTask loginTask=new LoginTask(MainTabActivity.this, loginConfig, false);
			loginTask.execute();
			System.out.println("+++++++++++++++重新登录服务器2++++++++++++++++");
		}
	}
	
	firstWakeUp=false;
}	

public Handler mHandler=new Handler();

public void initMessageData(){
	// The cache and the MessageManager instance are reset first, so getInstance builds a new
	// manager and the loop fills the cache only from the database.
	MessageManager.namedata.clear();// 消息集合.. 用来保存1-10条记录
	MessageManager.messageManager=null;
	List<ChartHisBean> chartlistBeans= MessageManager.getInstance(MainTabActivity.this).getRecentContactsWithLastMsg();
	for (ChartHisBean chartHisBean : chartlistBeans) {
		ArrayList<IMMessage> dblistArrayList=(ArrayList<IMMessage>)MessageManager.getInstance(MainTabActivity.this).getMessageListByFromDB(chartHisBean.getFrom(), 1, 10);
		ArrayList<IMMessage> listArrayList= new ArrayList<IMMessage>();
		// The loaded messages are copied in reverse order: a list returned as [m3, m2, m1] is
		// stored as [m1, m2, m3].
		for (int i = dblistArrayList.size()-1; i >= 0; i--) {
			listArrayList.add(dblistArrayList.get(i));
		}
		// Contacts with no stored messages get no entry in the cache.
		if(listArrayList.size()>0){
			MessageManager.namedata.put(chartHisBean.getFrom(),listArrayList);
		}
		
	}
}
public void initRadioButton() {
	main_tab_bt1 = (RadioButton) findViewById(R.id.main_tab_bt1);
	main_tab_bt2 = (RadioButton) findViewById(R.id.main_tab_bt2);
	main_tab_bt3 = (RadioButton) findViewById(R.id.main_tab_bt3);
	main_tab_bt4 = (RadioButton) findViewById(R.id.main_tab_bt4);
	main_tab_contact_new=(TextView) findViewById(R.id.main_tab_contact_new);
	
	main_tab_bt1.setTextColor(0xff71c671);
	main_tab_bt2.setTextColor(0xff878787);
	main_tab_bt3.setTextColor(0xff878787);
	main_tab_bt4.setTextColor(0xff878787);
	
	main_tab_bt1.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			tabHost.setCurrentTabByTag(tabname1);
			main_tab_bt1.setTextColor(0xff71c671);
			main_tab_bt2.setTextColor(0xff878787);
			main_tab_bt3.setTextColor(0xff878787);
			main_tab_bt4.setTextColor(0xff878787);
			
			
			main_tab_bt1_count++;
			// Example: clicks at 0 ms and 600 ms send message 100 to the home tab; clicks at 0 ms
			// and 1500 ms send nothing. In both cases the count resets, so a third click starts a
			// new pair.
			if (main_tab_bt1_count==1) {
				firClick=System.currentTimeMillis();
			}else if (main_tab_bt1_count==2) {
				secClick=System.currentTimeMillis();
				if (secClick-firClick<1000) {
					//双击事件
					myApplication.Handlermap.get(tabname1).sendEmptyMessage(100);
				}
				main_tab_bt1_count=0;
				firClick=0;
				secClick=0;
			}
		}
	});
	
	main_tab_bt2.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			tabHost.setCurrentTabByTag(tabname2);
			main_tab_contact_new.setVisibility(View.GONE);
			main_tab_bt1.setTextColor(0xff878787);
			main_tab_bt2.setTextColor(0xff71c671);
			main_tab_bt3.setTextColor(0xff878787);
			main_tab_bt4.setTextColor(0xff878787);
		}
	});
	
	
	main_tab_bt3.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			tabHost.setCurrentTabByTag(tabname3);
			main_tab_bt1.setTextColor(0xff878787);
			main_tab_bt2.setTextColor(0xff878787);
			main_tab_bt3.setTextColor(0xff71c671);
			main_tab_bt4.setTextColor(0xff878787);
		}
	});
	
	main_tab_bt4.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			tabHost.setCurrentTabByTag(tabname4);
			main_tab_bt1.setTextColor(0xff878787);
			main_tab_bt2.setTextColor(0xff878787);
			main_tab_bt3.setTextColor(0xff878787);
			main_tab_bt4.setTextColor(0xff71c671);
		}
	});
}

public void initTabView() {
	tabHost = getTabHost();// 选项卡
	// Each tag equals a tabname constant, which is what the button listeners pass to
	// setCurrentTabByTag.
	tabHost.addTab(tabHost
			.newTabSpec(tabname1)
			.setIndicator(tabname1)
			.setContent(
					new Intent(MainTabActivity.this,
							HomeViewActivity1.class)));// 标签1详细
	tabHost.addTab(tabHost
			.newTabSpec(tabname2)
			.setIndicator(tabname2)
			.setContent(
					new Intent(MainTabActivity.this,
							ContactActivity2.class)));// 标签2详细
	tabHost.addTab(tabHost
			.newTabSpec(tabname3)
			.setIndicator(tabname3)
			.setContent(
					new Intent(MainTabActivity.this,
							FoundActivity3.class)));// 标签3详细
	tabHost.addTab(tabHost
			.newTabSpec(tabname4)
			.setIndicator(tabname4)
			.setContent(
					new Intent(MainTabActivity.this, MyInfoActivity4.class)));// 标签4详细

}

/**
 * Any Back key press starts the home screen instead of closing this activity, and the Back key's
 * events are consumed; every other key event goes on to the default dispatch.
 */
@Override
public boolean dispatchKeyEvent(KeyEvent event) {
	// 按返回键时回到桌面而不是退出
	if (event.getAction() == KeyEvent.ACTION_DOWN
			&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		// Only ACTION_DOWN launches the home screen, so one press starts it once, even though the
		// ACTION_UP event is also consumed below.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
}

}
