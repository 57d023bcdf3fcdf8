/*
 * Shows a grid of user tiles, either to collect members for a new group chat or to list and extend
 * an existing group's members, and runs the matching server and XMPP actions. Each entry in jslist
 * is drawn by addBitmap as a tile in a four-column grid inside cdg_add_layout. The add tile
 * (addLayout) is moved to the slot after the last member each time a tile is added. In create mode
 * the launching user is looked up first, more users are added by typed ID, and dibu_bt posts the
 * member list and then creates the XMPP room and sends invitations. In member mode the list is
 * fetched from the server, users added later go into addjslist and are invited through yaoqing_bt,
 * and dibu_bt leaves the group after a confirmation. Requests run on new threads, and their
 * results reach the views through runnables posted to mHandler.
 */
package com.soldabex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;
import com.evtanix.hxtd.MyApplication;
import com.evtanix.hxtd.R;
import com.soldabex.chat.ChatRoomsActivity;
import com.soldabex.data.CacheUserData;
import com.soldabex.service.ChatRoomsService;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.solmemex.http.SendTheRequest;
import com.testin.commplatform.TestinAgent;
import com.wangjie.imageloadersample.imageloader.ImageLoader;
import com.wangjie.imageloadersample.imageloader.ImageLoader.OnImageLoaderListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建部落
 */
@SuppressLint("NewApi")
public class CreateDiscussionGroup extends Activity implements OnClickListener {
	private ImageView cdg_return_bt;
	private TextView cdg_name;
	private EditText cdg_add_edittext;
	private Button cdg_add;
	private RelativeLayout cdg_add_layout;
	private RelativeLayout contac_layout;
	private RelativeLayout addLayout;
	/**
	 * Count of member tiles placed so far. It gives the next tile's grid slot and the jslist index
	 * that posted addBitmap calls read.
	 */
	private int layoutnum = 0;
	/**
	 * Member tile views in the order they were placed; addLayout is never in this list, so its
	 * size is the add tile's slot.
	 */
	private ArrayList<RelativeLayout> layoutlists = new ArrayList<RelativeLayout>();
	/**
	 * Maps a userId to its tile index, as a string; findUser checks it to reject a user who is
	 * already shown.
	 */
	private HashMap<String, String> useridlist = new HashMap<String, String>();
	/**
	 * Created during construction on the main thread, so runnables posted from worker threads run
	 * on the UI thread, in posting order.
	 */
	private Handler mHandler = new Handler();
	private ImageView tou;
	private Button dibu_bt, yaoqing_bt;
	/**
	 * Side length of a tile in pixels, fixed in onCreate from the display width.
	 */
	private int bitmapWdith;
	private ProgressDialog pdialog;
	/**
	 * JSON user objects behind the tiles, each holding avatar, alias and userId; index i is drawn
	 * by tile i.
	 */
	private ArrayList<JSONObject> jslist = new ArrayList<JSONObject>();
	/**
	 * Users added in member mode who have not been invited yet; every entry is also in jslist.
	 */
	private ArrayList<JSONObject> addjslist = new ArrayList<JSONObject>();
	/**
	 * True for create mode, false for viewing an existing group.
	 */
	private boolean isCreata;
	/**
	 * In create mode, the ID of the first user searched. In member mode it is sent as groupId and
	 * used as the key into ChatRoomsService.MultiUserChatMAP.
	 */
	private String meUser;

	// 创建群组(新增成员)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestinAgent.onError(this);
		TestinAgent.postBaseData(this);
		setContentView(R.layout.create_discussion_group);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		// Example: on a 1080 px wide display, (1080 - 60) / 4 gives 255 px per tile.
		bitmapWdith = (wm.getDefaultDisplay().getWidth() - 60) / 4;
		// Defaults to create mode when the extra is missing.
		isCreata = getIntent().getBooleanExtra("isCreata", true);
		// init reads isCreata to pick member-mode labels, so it must run after the flag is set.
		init();
		if (!isCreata) {
			meUser = getIntent().getStringExtra("meUser");

			// The member list is fetched off the main thread; tiles are drawn later through
			// mHandler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject jsonObject = null;
					try {
						jsonObject = SendTheRequest.readPostsData(
								"http://203.0.113.5:8989/hxApi/1005.json",
								createJSONObject2());
						// An "iskong" value of 1 is treated as success; any other value leaves the
						// grid empty without a message.
						if (jsonObject.getInt("iskong") == 1) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("content");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray
										.getJSONObject(i);
								jslist.add(jsonObject2);
								// Each posted call reads layoutnum when it runs, and each call
								// increments it. Since posts run in order, the k-th post draws
								// jslist entry k without "new" markers.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										addBitmap(layoutnum, false);
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		} else {
			meUser = getIntent().getStringExtra("meUser");
			// Create mode seeds the list with the launching user, using the same lookup as the add
			// button.
			findUser(meUser);
		}

		// The add tile uses the same contact layout with a plus image. Posted addBitmap calls
		// cannot run before onCreate returns, so addLayout is already assigned when they move it.
		addLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.contact, null);
		tou = (ImageView) addLayout.findViewById(R.id.contact_tou1);
		tou.setBackgroundResource(R.drawable.add_image_icon);
		cdg_add_layout.addView(addLayout);
		// Starts at slot layoutlists.size(), which is 0 here; addBitmap moves it on after each new
		// member.
		addBitmapbt(addLayout, layoutlists.size());
	}

	@Override
	public void onPause() {
		TestinAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		TestinAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Binds views and click targets; it must run after setContentView and after isCreata is read.
	 */
	public void init() {
		cdg_return_bt = (ImageView) findViewById(R.id.cdg_return_bt);
		cdg_return_bt.setOnClickListener(this);

		cdg_name = (TextView) findViewById(R.id.cdg_name);

		if (!isCreata) {
			// Member mode relabels the title to the group-members text.
			cdg_name.setText("群成员");
		}

		cdg_add_edittext = (EditText) findViewById(R.id.cdg_add_edittext);

		cdg_add = (Button) findViewById(R.id.cdg_add);

		dibu_bt = (Button) findViewById(R.id.dibu_bt);
		yaoqing_bt = (Button) findViewById(R.id.yaoqing_bt);
		cdg_add_layout = (RelativeLayout) findViewById(R.id.cdg_add_layout);
		// Member mode turns the bottom button into a red leave-group button and shows the invite
		// button.
		if (!isCreata) {
			dibu_bt.setText("退出该群");
			dibu_bt.setBackgroundResource(R.drawable.red_bt_background);
			yaoqing_bt.setVisibility(View.VISIBLE);
		}
		dibu_bt.setOnClickListener(this);
		cdg_add.setOnClickListener(this);
		yaoqing_bt.setOnClickListener(this);
	}

	/**
	 * Places a tile at grid slot bitmapnum: column bitmapnum % 4, row bitmapnum / 4. Example:
	 * width 255 and slot 5 give column 1, row 1, so margins are left 265 and top 285. The view is
	 * removed and added again so that it stays attached only once with the new parameters.
	 */
	public void addBitmapbt(RelativeLayout layout, int bitmapnum) {
		int w = (bitmapnum % 4) * (bitmapWdith + 10);
		int h = (bitmapnum / 4) * (bitmapWdith + 30);
		LayoutParams params = new LayoutParams(bitmapWdith, bitmapWdith);
		params.setMargins(w, h, 0, 0);
		layout.setLayoutParams(params);
		if (layout != null) {
			cdg_add_layout.removeView(layout);
		}
		cdg_add_layout.addView(layout);
		layout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@SuppressLint("NewApi")
	public void findUser(final String id) {
		showpDialog("正在搜索中...");
		// A user already in the grid gets an already-added hint and no second tile.
		if (useridlist.get(id) != null) {
			showHintWindow("用户已添加");
			dimssDialog();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jsonObject = CacheUserData.getMapdata(id);
					// A found user goes into jslist before the tile is drawn, so
					// addBitmap(layoutnum) reads this entry; in member mode it is also queued for
					// invitation.
					if (jsonObject != null) {
						jslist.add(jsonObject);
						if (!isCreata) {
							addjslist.add(jsonObject);
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								dimssDialog();
								addBitmap(layoutnum, true);
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								dimssDialog();
								showHintWindow("用户不存在");
							}
						});
					}
				}
			}).start();
		}
	}

	@SuppressLint("NewApi")
	private void addBitmap(final int num, boolean isnew) {
		String touuri = null;
		String name = null;
		String userid = null;
		try {
			touuri = jslist.get(num).getString("avatar");
			name = jslist.get(num).getString("alias");
			userid = jslist.get(num).getString("userId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final RelativeLayout layout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.contact, null);
		TextView contact_new = (TextView) layout.findViewById(R.id.contact_new);
		// Searched users are shown with the "new" label; fetched members are not.
		if (isnew) {
			contact_new.setVisibility(View.VISIBLE);
		}
		ImageView touxiang = (ImageView) layout
				.findViewById(R.id.contact_tou1);
		touxiang.setBackgroundDrawable(null);
		TextView nameTextView = (TextView) layout
				.findViewById(R.id.contact_name);
		nameTextView.setText(name);
		// Example: layoutnum 5 and width 255 give left (5 % 4) * 263 = 263 and top (5 / 4) * 285 =
		// 285.
		int w = (layoutnum % 4) * (bitmapWdith + 8);
		int h = (layoutnum / 4) * (bitmapWdith + 30);
		layoutnum++;
		layout.setId(num);

		// The tile is 30 px taller than wide so the name fits under the square avatar.
		LayoutParams params = new LayoutParams(bitmapWdith, bitmapWdith + 30);
		params.setMargins(w, h, 0, 0);
		layout.setLayoutParams(params);
		cdg_add_layout.addView(layout);
		useridlist.put(userid, num + "");
		layoutlists.add(layout);

		LayoutParams params1 = new LayoutParams(bitmapWdith, bitmapWdith);
		touxiang.setLayoutParams(params1);
		addBitmapbt(addLayout, layoutlists.size());

		// The avatar loads asynchronously; a non-null bitmap is shown with rounded corners, and
		// otherwise the image stays empty.
		ImageLoader.getInstances().displayImage(touuri, touxiang,
				new OnImageLoaderListener() {

					@Override
					public void onProgressImageLoader(ImageView imageView,
							int position, int total) {
					}

					@Override
					public void onFinishedImageLoader(ImageView imageView,
							Bitmap loadedBitmap) {
						if (loadedBitmap != null) {
							imageView
									.setImageBitmap(BitmapTools
											.getRoundedCornerBitmap(loadedBitmap));
						}
					}
				});
		// Collects the tiles after the removed one so they can be drawn again; a new list is made
		// for each tile.
		final ArrayList<RelativeLayout> restartlayoutlists = new ArrayList<RelativeLayout>();
		final String useridString = userid;
		layout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// In create mode, tapping removes the member unless it is the logged-in user; in
				// member mode it opens that user's details.
				if (isCreata) {
					String fromUser = ActivitySupport.getactivitySupport(
							CreateDiscussionGroup.this).getLoginConfig()
							.getHxidString();
					if (!useridString.equals(fromUser)) {
						// Removes the tile and its data. It then detaches every remaining tile
						// whose id is at least num and lowers layoutnum. Each detached tile is
						// answered by one addBitmap call, which reads jslist from the new
						// layoutnum onward and redraws it with the "new" label.
						cdg_add_layout.removeView(layout);
						useridlist.remove(useridString);
						layoutlists.remove(layout);
						jslist.remove(num);
						for (RelativeLayout layout2 : layoutlists) {
							if (layout2.getId() >= num) {
								restartlayoutlists.add(layout2);
								cdg_add_layout.removeView(layout2);
							}
						}
						layoutlists.removeAll(restartlayoutlists);
						for (int i = 0; i <= restartlayoutlists.size(); i++) {
							layoutnum -= 1;
						}
						for (RelativeLayout layout2 : restartlayoutlists) {
							addBitmap(layoutnum, true);
						}
						addBitmapbt(addLayout, layoutlists.size());
						cdg_add_layout.invalidate();
					} else {
						showHintWindow("不能移除自己");
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(CreateDiscussionGroup.this,
							FriendsDetailsActivity.class);
					Bundle bundle = new Bundle();
					// The userId must parse as an int, or NumberFormatException is thrown before
					// the details screen starts.
					int userid = Integer.parseInt(useridString);
					bundle.putInt("userId", userid);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Sends each button to its action.
		if (v == cdg_add) {
			String strid = cdg_add_edittext.getText().toString();
			// Empty input shows a prompt for an ID; any other text is searched.
			if (strid == "" || strid.equals("")) {
				showHintWindow("请输入用户荷心ID");
			} else {
				findUser(strid);
			}
		} else if (v == cdg_return_bt) {
			CreateDiscussionGroup.this.finish();
		} else if (v == dibu_bt) {
			// The bottom button asks for confirmation before leaving in member mode, and creates
			// the group in create mode.
			if (!isCreata) {
				showtishi("是否退出该群");
			} else {
				CreateGroup();
			}
		} else if (v == yaoqing_bt) {
			AddGroupMembers();
		}
	}

	/**
	 * 退群
	 */
	public void QuitGroup() {
		// Sends the leave request built by createJSONObject4. On success it sends message 0 to the
		// handlers registered under "ChatRoomsActivity" and "DiscussionGroupsView" in
		// MyApplication.Handlermap. It then shows a dialog that cannot be cancelled, and its
		// button closes this screen.
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = null;
				try {
					jsonObject = SendTheRequest.readPostsData(
							"http://203.0.113.5:8989/hxApi/1003.json", createJSONObject4());
					// Any value other than 1 ends without feedback to the user.
					if (jsonObject.getInt("iskong") == 1) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {

								MyApplication mAPP = (MyApplication) getApplication();

								Handler handler = mAPP.Handlermap.get("ChatRoomsActivity");
								handler.sendEmptyMessage(0);

								Handler roomsHandler = mAPP.Handlermap.get("DiscussionGroupsView");
								roomsHandler.sendEmptyMessage(0);

								View tishi_view = getLayoutInflater().inflate(
										R.layout.tishi, null);
								final Dialog alertDialog = new Dialog(
										CreateDiscussionGroup.this,
										R.style.MyDialog);
								alertDialog.setContentView(tishi_view);
								alertDialog.setCancelable(false);
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.show();
								RelativeLayout tishiqueding = (RelativeLayout) tishi_view
										.findViewById(R.id.tishiqueding);
								TextView tishiwenzi = (TextView) tishi_view
										.findViewById(R.id.tishiwenzi);
								tishiwenzi.setText("退出群组成功");
								tishiqueding
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												alertDialog.dismiss();
												CreateDiscussionGroup.this
														.finish();
											}
										});
							}
						});

					}
				} catch (Exception e) {
					// Any exception, network errors included, shows the leave-failed hint.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showHintWindow("退出群组失败");
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 创建群
	 */

	public void CreateGroup() {
		// Works in two phases: a server request on a worker thread, then room creation and
		// invitations on the main thread through mHandler. Every failure path dismisses the
		// progress dialog and shows the create-failed hint.
		showpDialog("正在创建中...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsonObject = SendTheRequest.readPostsData(
							"http://203.0.113.5:8989/hxApi/1001.json", createJSONObject());
					if (jsonObject.getInt("iskong") == 1) {

						final JSONObject jsonObject1 = jsonObject
								.getJSONObject("content");
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								try {
									dimssDialog();
									// The room is named by the server's groupId, and meUser is
									// passed along to createRoom.
									MultiUserChat muc = XmppConnectionManager
											.getInstance().createRoom(
													jsonObject1
															.getString("groupId"),
													"", meUser);
									for (JSONObject js : jslist) {
										// The member whose userId equals meUser is not invited;
										// everyone else gets an invitation to the JID built from
										// their userId.
										if (!meUser.equals(js.getString("userId"))) {
											muc.invite(StringUtil
													.getJidByName(js.getString("userId")),
													"快来吧");
										}
									}
									// The room is stored under its groupId; AddGroupMembers later
									// looks it up under meUser, which holds the group ID in member
									// mode.
									ChatRoomsService.MultiUserChatMAP.put(
											jsonObject1.getString("groupId"),
											muc);

									MyApplication mAPP = (MyApplication) getApplication();
									Message msg = new Message();
									// arg1 carries the groupId as an int, so a non-numeric groupId
									// throws NumberFormatException, which the JSONException catch
									// does not handle.
									msg.arg1 = Integer.parseInt(jsonObject1
											.getString("groupId"));
									msg.what = 1;
									Handler handler = mAPP.Handlermap.get("ChatRoomsService");
									handler.sendMessage(msg);

									Handler roomHandler = mAPP.Handlermap.get("DiscussionGroupsView");
									roomHandler.sendEmptyMessage(0);

									View tishi_view = getLayoutInflater()
											.inflate(R.layout.tishi, null);
									final Dialog alertDialog = new Dialog(
											CreateDiscussionGroup.this,
											R.style.MyDialog);
									alertDialog.setContentView(tishi_view);
									alertDialog.setCancelable(false);
									alertDialog
											.setCanceledOnTouchOutside(false);
									alertDialog.show();
									RelativeLayout tishiqueding = (RelativeLayout) tishi_view
											.findViewById(R.id.tishiqueding);
									TextView tishiwenzi = (TextView) tishi_view
											.findViewById(R.id.tishiwenzi);
									tishiwenzi.setText("创建成功");
									tishiqueding
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													// Confirming opens the chat screen with the groupId
													// in the "from" extra and closes this one.
													alertDialog.dismiss();
													Intent intent = new Intent(
															CreateDiscussionGroup.this,
															ChatRoomsActivity.class);
													Bundle bundle = new Bundle();
													try {
														bundle.putString("from",
																jsonObject1
																		.getString("groupId"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
													intent.putExtras(bundle);
													startActivity(intent);
													CreateDiscussionGroup.this
															.finish();
												}
											});
								} catch (JSONException e) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											dimssDialog();
											showHintWindow("创建群组失败");
										}
									});
									e.printStackTrace();
								}
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								dimssDialog();
								showHintWindow("创建群组失败");
							}
						});
					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dimssDialog();
							showHintWindow("创建群组失败");
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 邀请加入好友(新成员)
	 */
	public void AddGroupMembers() {

		// Runs only when users are pending. Their IDs go to the server first, and on success each
		// one is invited into the stored room. One result dialog opens per pending user.
		if (addjslist.size() > 0) {
			showpDialog("正在邀请中...");
			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject jsonObject = null;
					try {
						jsonObject = SendTheRequest.readPostsData(
								"http://203.0.113.5:8989/hxApi/1002.json", createJSONObject3());
						if (jsonObject.getInt("iskong") == 1) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {

									// The room is looked up by meUser, the group ID in member
									// mode.
									MultiUserChat multiUserChat = ChatRoomsService.MultiUserChatMAP
											.get(meUser);
									for (JSONObject js : addjslist) {
										try {
											dimssDialog();
											multiUserChat.invite(StringUtil
													.getJidByName(js
															.getString("userId")),
													"快来吧");
											View tishi_view = getLayoutInflater()
													.inflate(R.layout.tishi,
															null);
											final Dialog alertDialog = new Dialog(
													CreateDiscussionGroup.this,
													R.style.MyDialog);
											alertDialog
													.setContentView(tishi_view);
											alertDialog
													.setCanceledOnTouchOutside(false);
											alertDialog.setCancelable(false);
											alertDialog.show();
											RelativeLayout tishiqueding = (RelativeLayout) tishi_view
													.findViewById(R.id.tishiqueding);
											TextView tishiwenzi = (TextView) tishi_view
													.findViewById(R.id.tishiwenzi);
											tishiwenzi.setText("添加成功");
											tishiqueding
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															// Removing every jslist entry empties addjslist,
															// because findUser put the same objects into both
															// lists.
															addjslist
																	.removeAll(jslist);
															alertDialog
																	.dismiss();
														}
													});

										} catch (Exception e) {
											// A failure while inviting one user shows a failure
											// dialog for that user, and the loop goes on with the
											// next.
											dimssDialog();
											View tishi_view = getLayoutInflater()
													.inflate(R.layout.tishi,
															null);
											final Dialog alertDialog = new Dialog(
													CreateDiscussionGroup.this,
													R.style.MyDialog);
											alertDialog
													.setContentView(tishi_view);
											alertDialog
													.setCanceledOnTouchOutside(false);
											alertDialog.setCancelable(false);
											alertDialog.show();
											RelativeLayout tishiqueding = (RelativeLayout) tishi_view
													.findViewById(R.id.tishiqueding);
											TextView tishiwenzi = (TextView) tishi_view
													.findViewById(R.id.tishiwenzi);
											tishiwenzi.setText("添加失败");
											tishiqueding
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															addjslist
																	.removeAll(jslist);
															alertDialog
																	.dismiss();
														}
													});
											e.printStackTrace();
										}
									}
								}
							});

						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									dimssDialog();
									showHintWindow("邀请新成员失败");
								}
							});
						}
					} catch (Exception e) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								dimssDialog();
								showHintWindow("邀请新成员失败");
							}
						});
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			showHintWindow("请添加新成员");
		}
	}

	/**
	 * 创建群所需JSON
	 */
	public JSONObject createJSONObject() {
		JSONObject jsonObject = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			String idvalue = "";
			String namevalue = "";
			for (JSONObject jsonObject2 : jslist) {
				idvalue += jsonObject2.getString("userId") + ";";
				namevalue += jsonObject2.getString("alias") + "、";
			}
			if (namevalue.length() > 15) {
				namevalue = namevalue.substring(0, 15);
			} else {
				namevalue = namevalue.substring(0, namevalue.length());
			}
			jsonObject.put("groupName", namevalue);
			jsonObject.put("members", idvalue);
			data.put("authcode", "YOUR_AUTHCODE");
			data.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 通过群ID 查询人员表需要
	 */
	public JSONObject createJSONObject2() {
		JSONObject jsonObject = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			jsonObject.put("groupId", meUser);
			data.put("authcode", "YOUR_AUTHCODE");
			data.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 群中成员
	 */
	public JSONObject createJSONObject3() {
		JSONObject jsonObject = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			String idvalue = "";
			for (JSONObject jsonObject2 : addjslist) {
				idvalue += jsonObject2.getString("userId") + ";";
			}
			jsonObject.put("groupId", meUser);
			jsonObject.put("userId", idvalue);
			data.put("authcode", "YOUR_AUTHCODE");
			data.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 退出群组
	 */
	public JSONObject createJSONObject4() {
		JSONObject jsonObject = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			jsonObject.put("groupId", meUser);
			String str = ActivitySupport.getactivitySupport(
					CreateDiscussionGroup.this).getLoginConfig().getHxidString();
			jsonObject.put("userId", str);
			data.put("authcode", "YOUR_AUTHCODE");
			data.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Confirmation dialog that can be cancelled. Confirm starts QuitGroup and closes it; cancel
	 * only closes it.
	 */
	public void showtishi(String str) {
		View tishi_view = getLayoutInflater().inflate(R.layout.tishi2, null);
		final Dialog alertDialog = new Dialog(CreateDiscussionGroup.this,
				R.style.MyDialog);
		alertDialog.setContentView(tishi_view);
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		TextView tishiwenzi = (TextView) tishi_view
				.findViewById(R.id.tishi2wenzi);
		tishiwenzi.setText(str + "");
		Button tishi2queding = (Button) tishi_view
				.findViewById(R.id.tishi2queding);
		tishi2queding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QuitGroup();
				alertDialog.dismiss();
			}
		});
		Button tishi2quxiao = (Button) tishi_view
				.findViewById(R.id.tishi2quxiao);
		tishi2quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * One-button message dialog, closed by its button, a tap outside or back.
	 */
	public void showHintWindow(String str) {
		View tishi_view = getLayoutInflater().inflate(R.layout.tishi, null);
		final Dialog alertDialog = new Dialog(CreateDiscussionGroup.this,
				R.style.MyDialog);
		alertDialog.setContentView(tishi_view);
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		RelativeLayout tishiqueding = (RelativeLayout) tishi_view
				.findViewById(R.id.tishiqueding);
		TextView tishiwenzi = (TextView) tishi_view
				.findViewById(R.id.tishiwenzi);
		tishiwenzi.setText(str + "");
		tishiqueding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Makes a new progress dialog on each call and overwrites pdialog, so dimssDialog reaches only
	 * the latest one. It cannot be cancelled, so the user waits for dimssDialog.
	 */
	public void showpDialog(String str) {
		pdialog = new ProgressDialog(CreateDiscussionGroup.this);
		pdialog.setTitle("请稍等");
		pdialog.setMessage(str + "");
		pdialog.show();
		pdialog.setCancelable(false);
		pdialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Dismisses the latest progress dialog while it is showing; calling it again is harmless.
	 */
	public void dimssDialog() {
		if (pdialog.isShowing() && pdialog != null) {
			pdialog.dismiss();
		}
	}
}
