/*
 * Tests group features against the test servers with two fresh accounts: `me` in the app and
 * `friend` on a separate XMPP connection. setUp clears the static caches, including the service's
 * room map, then logs the app in through LoginTask and connects the friend.
 * groupJoinedByTheService creates a group over HTTP and lets the friend create its room. It then
 * starts ChatRoomsService and waits until the service has joined, which is the order the chat and
 * member tests need. Results are checked through the screens and the message database. They are
 * also checked against the server's group list and the rooms' invitations.
 */
package com.evtanix.hxtd.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.Manager.MessageManager;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.TestServers;
import com.evtanix.hxtd.chat.service.ChatRoomsService;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.evtanix.hxtd.chat.xmpp.LoginTask;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.data.UserInfoJSONObjectData;
import com.evtanix.hxtd.http.HttpCreateGroup;
import com.evtanix.hxtd.http.HttpGetGropsList;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;
import com.evtanix.hxtd.view.chat.ChatRoomsActivity;
import com.evtanix.hxtd.view.contact.CreateGroupActivity;
import com.evtanix.hxtd.view.contact.GroupsListActivity;

import hxapi.HxApiServer;

/** Groups: creating one and inviting members, the list, group chat, adding a member and leaving. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	/**
	 * Room domain appended to a groupId to form the room's address; the invitation and the message
	 * database both use groupId + ROOMS.
	 */
	private static final String ROOMS = "@conference.chat.example";
	private Application app;
	private String me, friend;
	private XMPPConnection friendConnection;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MessageManager.messageManager = null;
		MessageManager.namedata.clear();
		UserInfoJSONObjectData.contactDataMap.clear();
		// The service's room map is static and keyed by groupId, so rooms joined in an earlier
		// test would otherwise satisfy the waits below.
		ChatRoomsService.MultiUserChatMAP.clear();
		long n = System.nanoTime() % 100000000L;
		me = TestServers.register("135" + String.format("%08d", n), "secret1");
		friend = TestServers.register("134" + String.format("%08d", n), "secret2");
		TestServers.loginAs(app, me, "secret1");
		new LoginTask(app, ActivitySupport.getactivitySupport(app).getLoginConfig(), false).execute();
		TestServers.await(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		// A second live session for the friend; tearDown closes it after each test.
		friendConnection = TestServers.xmpp(friend, "secret2");
	}

	@After
	public void tearDown() {
		TestServers.disconnectApp();
		HxApiServer.disconnect(friendConnection);
	}

	/** A group of me and the friend (1001), its room made on Prosody by the friend, joined by my ChatRoomsService (1004). */
	private String groupJoinedByTheService(MultiUserChat[] friendRoom) throws Exception {
		// Aliases 我 and 他 are what the chat title later shows as "我、他、".
		ArrayList<JSONObject> members = new ArrayList<JSONObject>(Arrays.asList(new JSONObject().put("userId", me).put("alias", "我"),
				new JSONObject().put("userId", friend).put("alias", "他")));
		// The group is created straight through the HTTP API, skipping the create screen, and its
		// id is read from the response's content.
		String groupId = HttpRequestData.RequestData(Urldata.Create_group, new HttpCreateGroup().createGroupJSONObject(members))
				.getJSONObject("content").getString("groupId");
		friendRoom[0] = new MultiUserChat(friendConnection, groupId + ROOMS);
		friendRoom[0].join(friend);
		// The friend joins first, which creates the room, and submitting an empty form accepts the
		// default configuration so others can join.
		friendRoom[0].sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		// startCommand(0, 1) runs onStartCommand with no flags and start id 1; the await then
		// waits until the service has joined this group's room.
		Robolectric.buildService(ChatRoomsService.class).create().startCommand(0, 1);
		TestServers.await(() -> ChatRoomsService.MultiUserChatMAP.containsKey(groupId));
		return groupId;
	}

	@Test
	public void createGroupMakesTheRoomInvitesTheMemberAndListsIt() throws Exception {
		AtomicReference<String> invitedTo = new AtomicReference<String>();
		// Records the room address of any invitation the friend receives.
		MultiUserChat.addInvitationListener(friendConnection, (conn, room, inviter, reason, password, message) -> invitedTo.set(room));
		// The service runs before the group is made, so it is there to join the new room and send
		// invitations.
		Robolectric.buildService(ChatRoomsService.class).create().startCommand(0, 1);
		GroupsListActivity groups = Robolectric.buildActivity(GroupsListActivity.class).setup().get();
		groups.findViewById(R.id.create_Group_bt).performClick();
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		RelativeLayout members = (RelativeLayout) create.findViewById(R.id.cdg_add_layout);
		// The members area starts with a single view before anyone is added.
		TestServers.await(() -> members.getChildCount() == 1);

		((EditText) create.findViewById(R.id.cdg_add_edittext)).setText(friend);
		create.findViewById(R.id.cdg_finduser_bt).performClick();
		TestServers.await(() -> members.getChildCount() == 2);
		create.findViewById(R.id.dibu_bt).performClick();
		TestServers.await(() -> "创建成功".equals(TestServers.prompt()));

		ListView list = (ListView) groups.findViewById(R.id.taolunzu_ListView);
		// A count of 3 is one group plus header and footer, and the invitation must have arrived
		// as well.
		TestServers.await(() -> list.getAdapter().getCount() == 3 && invitedTo.get() != null);
		String groupId = ((JSONObject) list.getAdapter().getItem(1)).getString("groupId");
		assertEquals(groupId + ROOMS, invitedTo.get());
		assertNotNull(ChatRoomsService.MultiUserChatMAP.get(groupId));
		list.getAdapter().getView(1, null, list).performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatRoomsActivity.class.getName(), chat.getComponent().getClassName());
		// Opening the group passes its id, not the room address, in the "from" extra.
		assertEquals(groupId, chat.getStringExtra("from"));
	}

	@Test
	public void createGroupAsksForAnIdWhenTheFieldIsEmpty() {
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
				new Intent(app, CreateGroupActivity.class).putExtra("meUser", me)).setup().get();
		create.findViewById(R.id.cdg_finduser_bt).performClick();
		assertEquals("请输入用户星桥ID", TestServers.prompt());
	}

	@Test
	public void groupChatBetweenTwoMembers() throws Exception {
		MultiUserChat[] friendRoom = new MultiUserChat[1];
		String groupId = groupJoinedByTheService(friendRoom);
		ActivityController<ChatRoomsActivity> controller = Robolectric.buildActivity(ChatRoomsActivity.class,
				new Intent(app, ChatRoomsActivity.class).putExtra("from", groupId)).setup();
		ChatRoomsActivity chat = controller.get();
		TextView title = (TextView) chat.findViewById(R.id.to_chat_name);
		// The title is built from every member alias, each followed by "、".
		TestServers.await(() -> "我、他、".equals(title.getText().toString()));

		((EditText) chat.findViewById(R.id.chat_content)).setText("大家好");
		chat.findViewById(R.id.chat_sendbtn).performClick();
		Message got;
		// nextMessage waits up to 10 s per call and gives null if nothing arrives.
		do got = friendRoom[0].nextMessage(10000); while (got != null && got.getBody() == null); // the room subject comes first
		assertEquals("大家好", got.getBody());

		friendRoom[0].sendMessage("周末去爬山");
		// Both messages, the one sent and the one received, are stored under the room address;
		// page 1 with 10 per page holds them.
		TestServers.await(() -> MessageManager.getInstance(app).getMessageListByFromDB(groupId + ROOMS, 1, 10).size() == 2);
		// Robolectric hands the screen the very IMMessage the service changes after broadcasting it (a device parcels it
		// first), so the live refresh is not checked here: the screen is left and opened again
		controller.pause().resume();
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		assertEquals(2, list.getAdapter().getCount());
		// The chat list has no header, so index 1 is the second message, the one received.
		IMMessage received = (IMMessage) list.getAdapter().getItem(1);
		assertEquals("周末去爬山", received.getContent());
		// The sender is the friend's nickname in the room, which is the friend's id.
		assertEquals(friend, received.getFromSubJid());

		TestServers.disconnectApp(); // the link is lost: the send fails and the text stays
		EditText input = (EditText) chat.findViewById(R.id.chat_content);
		input.setText("还在吗");
		chat.findViewById(R.id.chat_sendbtn).performClick();
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertEquals("还在吗", input.getText().toString());
		// The failed send leaves the database unchanged at the two earlier messages.
		assertEquals(2, MessageManager.getInstance(app).getMessageListByFromDB(groupId + ROOMS, 1, 10).size());
	}

	@Test
	public void leavingAGroupWhoseRoomTheServiceNeverJoined() throws Exception {
		// The service is created but never started, so it joins no room before the group is left.
		Robolectric.buildService(ChatRoomsService.class).create();
		ArrayList<JSONObject> members = new ArrayList<JSONObject>(Arrays.asList(new JSONObject().put("userId", me).put("alias", "我"),
				new JSONObject().put("userId", friend).put("alias", "他")));
		String groupId = HttpRequestData.RequestData(Urldata.Create_group, new HttpCreateGroup().createGroupJSONObject(members))
				.getJSONObject("content").getString("groupId");
		ChatRoomsActivity chat = Robolectric.buildActivity(ChatRoomsActivity.class,
				new Intent(app, ChatRoomsActivity.class).putExtra("from", groupId)).setup().get();
		chat.findViewById(R.id.user_info).performClick();
		CreateGroupActivity membersScreen = Robolectric.buildActivity(CreateGroupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		membersScreen.findViewById(R.id.dibu_bt).performClick();
		// The confirm button of the leave dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tishi2queding).performClick();
		TestServers.await(() -> "退出群组成功".equals(TestServers.prompt()));
	}

	@Test
	public void membersScreenAddsAMemberAndLeavingClearsTheHistory() throws Exception {
		String third = TestServers.register("133" + String.format("%08d", System.nanoTime() % 100000000L), "secret3");
		XMPPConnection thirdConnection = TestServers.xmpp(third, "secret3");
		AtomicReference<String> invitedTo = new AtomicReference<String>();
		MultiUserChat.addInvitationListener(thirdConnection, (conn, room, inviter, reason, password, message) -> invitedTo.set(room));
		// The third account is invited only later, from the members screen.
		String groupId = groupJoinedByTheService(new MultiUserChat[1]); // the 群组 list is never opened
		ChatRoomsActivity chat = Robolectric.buildActivity(ChatRoomsActivity.class,
				new Intent(app, ChatRoomsActivity.class).putExtra("from", groupId)).setup().get();
		((EditText) chat.findViewById(R.id.chat_content)).setText("我先走了");
		// Sends a message so the history has something the leave must clear.
		chat.findViewById(R.id.chat_sendbtn).performClick();

		chat.findViewById(R.id.user_info).performClick();
		CreateGroupActivity membersScreen = Robolectric.buildActivity(CreateGroupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		RelativeLayout members = (RelativeLayout) membersScreen.findViewById(R.id.cdg_add_layout);
		// Two member views, me and the friend, once the group's members have loaded.
		TestServers.await(() -> members.getChildCount() == 2);
		((EditText) membersScreen.findViewById(R.id.cdg_add_edittext)).setText(third);
		membersScreen.findViewById(R.id.cdg_finduser_bt).performClick();
		TestServers.await(() -> members.getChildCount() == 3);
		// The invite button adds the found user; the wait needs both the success prompt and the
		// third account's invitation.
		membersScreen.findViewById(R.id.yaoqing_bt).performClick();
		TestServers.await(() -> "添加成功".equals(TestServers.prompt()) && invitedTo.get() != null);
		assertEquals(groupId + ROOMS, invitedTo.get());
		HxApiServer.disconnect(thirdConnection);

		membersScreen.findViewById(R.id.dibu_bt).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否退出该群", ((TextView) confirm.findViewById(R.id.tishi2wenzi)).getText().toString());
		confirm.findViewById(R.id.tishi2queding).performClick();
		TestServers.await(() -> "退出群组成功".equals(TestServers.prompt()));
		// Leaving also finishes the chat screen that opened the members screen.
		assertTrue(chat.isFinishing());
		assertFalse(ChatRoomsService.MultiUserChatMAP.containsKey(groupId));
		assertTrue(MessageManager.getInstance(app).getMessageListByFromDB(groupId + ROOMS, 1, 10).isEmpty());
		// The leave must clear the room from the service map, the message database and the name
		// cache.
		assertFalse(MessageManager.namedata.containsKey(groupId + ROOMS));
		HttpGetGropsList groups = new HttpGetGropsList();
		// Server-side check: my group list is empty after leaving.
		assertTrue(groups.getGropList(groups.getGropJSONObject(Urldata.Group_list, groups.createJSONObject(me))).isEmpty());
	}
}
