/*
 * Lets the user build a discussion group in create mode, or view a group's members and then invite
 * more or leave the group in member mode. The "isCreata" intent extra chooses the mode and
 * defaults to create. Members are held as JSON objects in contactInfoJSONObjectlist, and
 * addUserAvatar shows each one as a cell in a four-column grid. A member's index in that list
 * equals its cell's view id and the value stored in useridMap. Lookups and server requests run on
 * new threads and post their UI work back through mHandler. On success, creating or quitting
 * notifies handlers registered in the application's Handlermap and updates the chat room map and
 * message history.
 */
package com.evtanix.hxtd.view.contact;

import com.evtanix.hxtd.data.Urldata;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.Manager.MessageManager;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.chat.service.ChatRoomsService;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.evtanix.hxtd.data.UserInfoJSONObjectData;
import com.evtanix.hxtd.http.HttpCreateGroup;
import com.evtanix.hxtd.mycontrols.MyPromptDialog;
import com.evtanix.hxtd.mycontrols.MyPromptDialogTwoBt;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;
import com.evtanix.hxtd.tools.basehttp.HttpReturnArrayList;
import com.evtanix.hxtd.tools.printlog.PrintLog;
import com.evtanix.hxtd.view.chat.ChatRoomsActivity;
import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建讨论组界面
 * 修改讨论组成员界面
 */
@SuppressLint("NewApi")
public class CreateGroupActivity extends BaseActivity{
	
	private RelativeLayout cdg_add_layout;
	private EditText cdg_add_edittext;
	private Button cdg_finduser_bt;
	private Button dibu_bt;
	private Button yaoqing_bt;
	/**
	 * Number of cells placed so far; it is both the next grid slot and the list index that appends
	 * pass to addUserAvatar.
	 */
	private int addContactOrderNum = 0;
	private TextView cdg_name;
	/**
	 * Set only in create mode, from the "meUser" extra; CreateGroup uses it as the room owner and
	 * to skip inviting the creator.
	 */
	private String meUser;						//当前用户id
	private ImageView cdg_return_bt;			//返回按钮
	public  HttpCreateGroup  httpCreateGroup;	//创建讨论字符串
	private ArrayList<RelativeLayout>  contactInfoLayoutlists=new ArrayList<RelativeLayout>();
	/**
	 * Maps a userId to its list index as a string; findUser only checks for a non-null entry,
	 * which rejects duplicates.
	 */
	private HashMap<String, String> useridMap=new HashMap<String, String>();
	/**
	 * Ordered members; an entry's index equals its cell's view id, so a removal must renumber
	 * every cell after it.
	 */
	private ArrayList<JSONObject>	contactInfoJSONObjectlist=new ArrayList<JSONObject>();
	/**
	 * In member mode, the users found in this session that the next invite request sends; the same
	 * objects are also in contactInfoJSONObjectlist.
	 */
	private ArrayList<JSONObject>	addjslist=new ArrayList<JSONObject>();
	/**
	 * Side length of each avatar cell in pixels.
	 */
	private int bitmapWdith;
	private Handler mHandler = new Handler();
	private boolean isCreata;
	private RelativeLayout contac_layout;
	private RelativeLayout contactInfoLayout;
	private String groupID;
	private ProgressDialog pdialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpCreateGroup=new HttpCreateGroup();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_discussion_group);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Fits four cells per row after 60 px of spacing; for example, a 720 px wide display gives
		// (720-60)/4 = 165.
		bitmapWdith=(wm.getDefaultDisplay().getWidth()-60)/4;
		isCreata = getIntent().getBooleanExtra("isCreata", true);
		initView();
		initUserInfo();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	

	@Override
	public void initView() {
		cdg_return_bt = (ImageView) findViewById(R.id.cdg_return_bt);
		cdg_return_bt.setOnClickListener(this);
		cdg_name=(TextView)findViewById(R.id.cdg_name);
		if(!isCreata){
			cdg_name.setText("群成员");
		}
		cdg_add_edittext =(EditText) findViewById(R.id.cdg_add_edittext);
		cdg_finduser_bt = (Button) findViewById(R.id.cdg_finduser_bt);
		dibu_bt = (Button) findViewById(R.id.dibu_bt);
		yaoqing_bt = (Button) findViewById(R.id.yaoqing_bt);
		cdg_add_layout =(RelativeLayout)this.findViewById(R.id.cdg_add_layout);
		// Member mode turns the bottom button into a red quit button and shows the invite button.
		if(!isCreata){
			dibu_bt.setText("退出该群");
			dibu_bt.setBackgroundResource(R.drawable.red_bt_background);
			yaoqing_bt.setVisibility(View.VISIBLE);
		}
		dibu_bt.setOnClickListener(this);
		cdg_finduser_bt.setOnClickListener(this);
		yaoqing_bt.setOnClickListener(this);

	}
	
	public void initUserInfo() {
		if(!isCreata){
			groupID=getIntent().getStringExtra("groupID");
			new Thread(new Runnable() {
				@Override
				public void run() {
				try {
					 // The blocking HTTP call runs off the UI thread, and the result is only read
					 // inside the posted runnable.
					 final  ArrayList<JSONObject> 	groupContactList=HttpReturnArrayList.getArrayList(Urldata.Group_contactslist,httpCreateGroup.getGroupContactListJSONObject(groupID));
					 mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							PrintLog.printLog("群组成员个数："+groupContactList.size());
							// Each member is appended before addUserAvatar is called with the
							// current count, so the index passed is that of the entry just added;
							// existing members are not tagged as new.
							for (JSONObject js : groupContactList){
								contactInfoJSONObjectlist.add(js);
								addUserAvatar(addContactOrderNum,false);
							}
						}
					});
					 
				} catch (Exception e) {
					PrintLog.printLog("群组成员个数异常："+e);
					e.printStackTrace();
				}
				}
			}).start();
		}else{
			meUser =getIntent().getStringExtra("meUser");
			// Create mode starts by looking up the current user, so the creator becomes the first
			// cell.
			findUser(meUser);
		}
	}
	@SuppressLint("NewApi")
	public void findUser(final String  id){
	    // The progress dialog opens before the duplicate check, so both branches must dismiss it.
	    showpDialog("正在搜索中...");
		if(useridMap.get(id)!=null){
			showPrompt("用户已添加");
			dimssDialog();
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					 // A null result means the id matched no user.
					 JSONObject jsonObject= UserInfoJSONObjectData.getUserInfoJSONObject(id, "");
					 if(jsonObject!=null){
						 // The entry is appended on the worker thread; the posted addUserAvatar
						 // then uses addContactOrderNum, which equals the new entry's index.
						 contactInfoJSONObjectlist.add(jsonObject);
						 if(!isCreata){
							 addjslist.add(jsonObject);
						 }
						 mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								dimssDialog();
								addUserAvatar(addContactOrderNum,true);
								
							}
						});
					 }else{
						 mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									dimssDialog();
									showPrompt("用户不存在");
									
								}
							});
					 }
					 
				}
			}).start();
		}
		}
	@SuppressLint("NewApi")
	private void addUserAvatar(int num,boolean isnew) {
		String avatarBimapUri=null;
		String usreName=null ;
        String userId=null;
		try {
			// optString gives empty text for a missing avatar or alias, while a missing userId
			// throws here and leaves userId null.
			avatarBimapUri = contactInfoJSONObjectlist.get(num).optString("avatar");
			usreName = contactInfoJSONObjectlist.get(num).optString("alias");
			userId= contactInfoJSONObjectlist.get(num).getString("userId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RelativeLayout	layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.group_contact_info, null);
		TextView contact_new = (TextView) layout.findViewById(R.id.gci_new);
		if(isnew){
			contact_new.setVisibility(View.VISIBLE);
		}
		ImageView gci_avatar= (ImageView) layout.findViewById(R.id.gci_avatar);
		TextView nameTextView = (TextView) layout.findViewById(R.id.gci_nickname);
		nameTextView.setText(usreName);
	      // For example, with width 165 and slot 5, left = (5%4)*173 = 173 and top = (5/4)*195 =
	      // 195, which is the second column of the second row.
	      int left = (addContactOrderNum % 4 )*(bitmapWdith+8);
	      int top = (addContactOrderNum / 4)*(bitmapWdith+30);
	      addContactOrderNum++;
	      // The id is the list index, which the removal step compares to find the cells that come
	      // later.
	      layout.setId(num);
	      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmapWdith,bitmapWdith + 30);
	      params.setMargins(left, top, 0, 0);
	      layout.setLayoutParams(params);
		  cdg_add_layout.addView(layout);
		
		  useridMap.put(userId, ""+num);
		  contactInfoLayoutlists.add(layout);
		  RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(bitmapWdith,bitmapWdith);
	      gci_avatar.setLayoutParams(rParams);//设置图片大小;
		  ImageLoader.getInstances().displayImage(avatarBimapUri, gci_avatar, new ImageLoader.OnImageLoaderListener() {
				@Override
				public void onProgressImageLoader(ImageView view, int curSize,
						int totalSize) {
				}
				@Override
				public void onFinishedImageLoader(ImageView view, Bitmap loadedImage) {
					if(loadedImage!=null){
						view.setBackgroundDrawable(null);
						view.setImageBitmap(loadedImage);
					}
				}
			});
	      final String     useridString;
		final ArrayList<RelativeLayout> restartcontactInfoLayoutlists=new ArrayList<RelativeLayout>();
		useridString=	userId;
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isCreata){
					String  fromUser=ActivitySupport.getactivitySupport(CreateGroupActivity.this).getLoginConfig().getHxidString();
					// The logged-in user cannot be removed from the group being built.
					if(!useridString.equals(fromUser)){
						cdg_add_layout.removeView(layout);
						useridMap.remove(useridString);
						contactInfoLayoutlists.remove(layout);
						// remove(int) removes by index, so every later entry moves down by one.
						contactInfoJSONObjectlist.remove(num);
						  // Collects and detaches every remaining cell whose id is past the
						  // removed one, because those cells now point at the wrong list index and
						  // grid slot.
						  for (RelativeLayout layout2 : contactInfoLayoutlists) {
							  if(layout2.getId()>=num){
								 restartcontactInfoLayoutlists.add(layout2);
								 cdg_add_layout.removeView(layout2);
							  }
						   }
						  contactInfoLayoutlists.removeAll(restartcontactInfoLayoutlists);
						  // Runs size+1 times, which gives back the removed cell's slot plus one
						  // slot for each later cell. For example, with five members and index 2
						  // clicked, there are two later cells, and the counter goes from 5 to 2.
						  for(int i=0;i<=restartcontactInfoLayoutlists.size();i++){
							  addContactOrderNum=addContactOrderNum-1;
					      }
						  
						  // Rebuilds one cell per detached layout from the shifted list. In the
						  // example, indices 2 and 3 are rebuilt from the former 3 and 4, the
						  // counter ends at 4, and those users' useridMap entries are overwritten;
						  // rebuilt cells show the new tag.
						  for (RelativeLayout layout3 : restartcontactInfoLayoutlists) {
							  addUserAvatar(addContactOrderNum,true);
						   }
						  cdg_add_layout.invalidate();
					}else{
						showPrompt("不能移除自己");
					}
				}else{
					Intent intent=new Intent();
					intent.setClass(CreateGroupActivity.this, FriendsDetailsActivity.class);
					Bundle bundle=new Bundle();
					// The userId must be a numeric string, because parseInt throws on anything
					// else.
					int userid = Integer.parseInt(useridString);
					bundle.putInt("userId",userid);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

		});

		}
    
	@Override
	public void onClick(View v) {
		if (v == cdg_finduser_bt) {
			closeInput();
			String strid = cdg_add_edittext.getText().toString();
			// Only empty text is rejected; anything else, including spaces, goes to findUser as
			// typed.
			if (strid != "" && !strid.equals("")) {
				findUser(strid);
			}else{
				showPrompt("请输入用户星桥ID");
			}
		}else if(v==cdg_return_bt){
			finish();
		}else if(v==dibu_bt){
			// The bottom button asks for confirmation and then quits in member mode, and creates
			// the group in create mode.
			if(!isCreata){
				showtishi("是否退出该群");
			}else{
				CreateGroup();
			}
		}else if(v==yaoqing_bt){
			AddGroupMembers();
		}
	}
	public	void QuitGroup(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
		try {
			// Sends the group id with the logged-in user's id; a REQUEST_RESULTS of 0 means
			// success.
			JSONObject jsonObject = HttpRequestData.RequestData(Urldata.Quit_group,httpCreateGroup.quitGroupJSONObject(groupID, getLoginConfig().getHxidString()));
			int code = jsonObject.getInt("REQUEST_RESULTS");
			if(code==0){
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						HXApplication	mAPP=(HXApplication)getApplication();
						// Refreshes the chat list, then sends what=4 with the group id to
						// ChatRoomsService; the group id must parse as an int.
						mAPP.Handlermap.get("ChatRoomsActivity").sendEmptyMessage(0);
						if (mAPP.Handlermap.get("DiscussionGroupsView") != null) mAPP.Handlermap.get("DiscussionGroupsView").sendEmptyMessage(0);
						Message message = new Message();
						message.arg1=Integer.parseInt(groupID);
						message.what=4;
						mAPP.Handlermap.get("ChatRoomsService").sendMessage(message);
						PrintLog.printLog("退出群主1");
						// Chat history and the cached name are keyed by the room JID built from
						// the group id.
						MessageManager.getInstance(CreateGroupActivity.this).delChatHisWithSb(groupID+"@conference.chat.example");
						PrintLog.printLog("退出群主2");
						MessageManager.namedata.remove(groupID+"@conference.chat.example");
						PrintLog.printLog("退出群主3");
						// The screen closes only after the user acknowledges the prompt.
						showPrompt("退出群组成功",false).setMyPromptDialogListener(new MyPromptDialog.MyPromptDialogListener() {
							@Override
							public void onClickBt() {
								finish();
							}
						});
					}
				});
			}
			} catch (Exception e) {
				// Any thrown error, whether network, JSON or number parsing, ends in the failure
				// prompt.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showPrompt("退出群组失败");
					}
				});
				e.printStackTrace();
			}
		}}).start();
	}
	public void CreateGroup(){
		showpDialog("正在创建中...");
		 new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The request carries the whole member list, the creator included.
					final JSONObject	jsonObject=	HttpRequestData.RequestData(Urldata.Create_group,httpCreateGroup.createGroupJSONObject(contactInfoJSONObjectlist));
					int code=jsonObject.getInt("REQUEST_RESULTS");
					if (code==0) {
						final JSONObject  jsonObject1 =jsonObject.getJSONObject("content");
						  mHandler.post(new Runnable() {
							
						@Override
						public void run() {
							try {
								dimssDialog();
								// The XMPP room is named by the server-assigned groupId, so it is
								// created only after the server reports success.
								MultiUserChat muc = XmppConnectionManager.getInstance().createRoom(jsonObject1.getString("groupId"),"",meUser);
								for (JSONObject js : contactInfoJSONObjectlist){
									// Every member except the creator gets an invitation.
									if(!meUser.equals(js.getString("userId"))){
										muc.invite(StringUtil.getJidByName(js.getString("userId")), "快来吧");
									}
								}
								// Stored under the groupId, so a later invite in member mode can
								// find this room.
								ChatRoomsService.MultiUserChatMAP.put(jsonObject1.getString("groupId"), muc);
								HXApplication	mAPP=(HXApplication)getApplication();
								Message message = new Message();
								message.arg1 = Integer.parseInt(jsonObject1.getString("groupId"));
								// what=1 with the new group id tells ChatRoomsService about the
								// new group.
								message.what=1;
								mAPP.Handlermap.get("ChatRoomsService").sendMessage(message);
								if (mAPP.Handlermap.get("DiscussionGroupsView") != null) mAPP.Handlermap.get("DiscussionGroupsView").sendEmptyMessage(0);	
								showPrompt("创建成功",false).setMyPromptDialogListener(new MyPromptDialog.MyPromptDialogListener() {
									@Override
									public void onClickBt() {
										// Acknowledging opens the new room's chat with "from" set
										// to the groupId and closes this screen.
										Intent intent = new Intent(CreateGroupActivity.this,ChatRoomsActivity.class);
										Bundle extras = new Bundle();
										try {
											extras.putString("from", (jsonObject1.getString("groupId")));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										intent.putExtras(extras);
										startActivity(intent);
										finish();
									}
								});
							} catch (JSONException e) {
								// A missing groupId or userId in the response ends in the failure
								// prompt.
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										dimssDialog();
										showPrompt("创建群组失败");
									}
								});
								e.printStackTrace();
							}
						}
					});
					}else{
						mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							dimssDialog();
							showPrompt("创建群组失败");
						}
					});
					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							dimssDialog();
							showPrompt("创建群组失败");
						}
					});
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	public void AddGroupMembers(){
		// Invites are sent only when at least one new user has been found in member mode.
		if(addjslist.size()>0){
			showpDialog("正在邀请中...");
			 new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject	jsonObject=	HttpRequestData.RequestData(Urldata.Group_add_contact,httpCreateGroup.addGroupContactJSONObject(addjslist, groupID));
					int code=jsonObject.getInt("REQUEST_RESULTS");
					if (code==0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								   // The room is looked up by groupID in the shared map that
								   // CreateGroup also fills.
								   MultiUserChat multiUserChat =  ChatRoomsService.MultiUserChatMAP.get(groupID);
								   for (JSONObject js : addjslist){
									   String userIDString;
									// Each invite has its own try, so one failed invite does not
									// stop the rest.
									try {
										userIDString = js.getString("userId");
										multiUserChat.invite(StringUtil.getJidByName(userIDString),"快来吧");
									} catch (Exception e) {
										e.printStackTrace();
									}
								   }
								dimssDialog();
								showPrompt("添加成功",true).setMyPromptDialogListener(new MyPromptDialog.MyPromptDialogListener() {
									@Override
									public void onClickBt() {
										// Every entry in addjslist is also in
										// contactInfoJSONObjectlist, and JSONObject compares by
										// identity, so this empties addjslist; the next invite
										// sends only users found afterwards.
										addjslist.removeAll(contactInfoJSONObjectlist);
									}
								});
								
							}
						});
					}else{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								dimssDialog();
								showPrompt("邀请新成员失败");
							}
						});
					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dimssDialog();
							showPrompt("邀请新成员失败");
						}
					});
					e.printStackTrace();
				}
				
			}
		}).start();
		}else{
			showPrompt("请添加新成员");
		}
	}
	
/**
 * 提示框
 */
public void showtishi(String Prompt) {
	// QuitGroup runs only when the user confirms.
	MyPromptDialogTwoBt myPromptDialog =this.showPromptTwo(Prompt, true);
	myPromptDialog.setMyPromptDialogListener(new MyPromptDialogTwoBt.MyPromptDialogTwoBtListener() {
		@Override
		public void onClickBt() {
			QuitGroup();
		}
	});
}
	public void showPrompt(String Prompt) {
		// Passes true as the base class's second argument.
		super.showPrompt(Prompt, true);
	}
	public void showpDialog(String message){
		// A new dialog replaces the field on each call, so dimssDialog can only close the most
		// recent one.
		pdialog = new ProgressDialog(this);
		pdialog.setTitle("请稍等");
		pdialog.setMessage(message+"");
		pdialog.show();
		pdialog.setCancelable(false);
		pdialog.setCanceledOnTouchOutside(false);//设置点击屏幕是否可以取消进度条
	}
	public void dimssDialog(){
		// Dismisses the dialog only if it is still showing.
		if(pdialog.isShowing()&&pdialog!=null){
			pdialog.dismiss();
		}
	}	
}
