/*
 * Robolectric tests of the chat core against the local XMPP and API servers: each test registers
 * two fresh phone accounts, logs the app in as one and drives the other through its own Smack
 * connection. They check that LoginTask authenticates and starts the chat services, that a
 * received message is stored and shown in ChatActivity and a reply reaches the friend, and that a
 * message sent before login is saved once the app connects. MessageManager's static state is reset
 * before each test, and both connections are dropped after.
 */
package com.evtanix.hxtd.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.hxtd.Manager.MessageManager;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.TestServers;
import com.evtanix.hxtd.chat.service.ChatRoomsService;
import com.evtanix.hxtd.chat.service.IMChatService;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.evtanix.hxtd.chat.xmpp.LoginTask;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.evtanix.hxtd.data.UserInfoJSONObjectData;
import com.evtanix.hxtd.http.HttpGetUserInfo;
import com.evtanix.hxtd.view.chat.ChatActivity;

import hxapi.HxApiServer;

@RunWith(RobolectricTestRunner.class)
public class ChatCoreTest {

	private Application app;
	private String me, friend;
	private XMPPConnection friendConnection;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// MessageManager keeps a static instance and name map; clearing them stops one test's
		// messages leaking into the next.
		MessageManager.messageManager = null;
		MessageManager.namedata.clear();
		// Eight clock digits make the numbers differ between runs, and the 139 and 138 prefixes
		// give two accounts; e.g. n = 1234 gives 13900001234 and 13800001234.
		long n = System.nanoTime() % 100000000L;
		me = TestServers.register("139" + String.format("%08d", n), "secret1");
		friend = TestServers.register("138" + String.format("%08d", n), "secret2");
		// Only the app's saved login config is set here; the XMPP session starts in login().
		TestServers.loginAs(app, me, "secret1");
		friendConnection = TestServers.xmpp(friend, "secret2");
	}

	@After
	public void tearDown() {
		TestServers.disconnectApp();
		HxApiServer.disconnect(friendConnection);
	}

	private void login() throws Exception {
		new LoginTask(app, ActivitySupport.getactivitySupport(app).getLoginConfig(), false).execute();
		// Both waits keep running the main looper, so LoginTask's results are delivered; the
		// second needs at least one recorded service start.
		TestServers.await(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		TestServers.await(() -> Shadows.shadowOf(app).peekNextStartedService() != null);
	}

	private void send(String body) {
		Message message = new Message(me + "@im.example", Message.Type.chat);
		message.setBody(body);
		friendConnection.sendPacket(message);
	}

	@Test
	public void loginTaskLogsInAndStartsTheChatServices() throws Exception {
		login();
		List<String> started = new ArrayList<String>();
		Intent intent;
		// getNextStartedService consumes the queue, unlike the peek used in login().
		while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
			started.add(intent.getComponent().getClassName());
		}
		assertTrue(started.contains(IMChatService.class.getName()));
		assertTrue(started.contains(ChatRoomsService.class.getName()));
	}

	@Test
	public void oneToOneChatWorksBothWays() throws Exception {
		login();
		// Under Robolectric a started service is only recorded, so the IMChatService instance is
		// created here to handle incoming messages.
		Robolectric.buildService(IMChatService.class).create();
		String friendJid = friend + "@im.example";
		send("你好, 一起去成都吗?");
		// namedata gains the sender's JID once the service has handled the message.
		TestServers.await(() -> MessageManager.namedata.containsKey(friendJid));
		// The first entry of page 1 is the only message sent so far.
		IMMessage saved = MessageManager.getInstance(app).getMessageListByFromDB(friendJid, 1, 10).get(0);
		assertEquals("你好, 一起去成都吗?", saved.getContent());

		// Removing the cached contact makes ChatActivity fetch the profile; the expected alias
		// comes straight from the API.
		UserInfoJSONObjectData.contactDataMap.remove(friendJid);
		String alias = HttpGetUserInfo.getUsetInfo(friend, me).getJSONObject("content").getString("alias");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("to", friendJid)).setup().get();
		TextView title = (TextView) chat.findViewById(R.id.to_chat_name);
		TestServers.await(() -> alias.equals(title.getText().toString()));
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Only the stored message is listed.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("你好, 一起去成都吗?", ((IMMessage) list.getAdapter().getItem(0)).getContent());

		// The collector exists before the click, so the reply cannot arrive before it listens.
		PacketCollector collector = friendConnection.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		((EditText) chat.findViewById(R.id.chat_content)).setText("好啊");
		((Button) chat.findViewById(R.id.chat_sendbtn)).performClick();
		Message got = (Message) collector.nextResult(10000);
		assertNotNull(got);
		assertEquals("好啊", got.getBody());
		// The sent message joins the same adapter, making two.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void messagesSentWhileAwayAreStoredAtTheNextLogin() throws Exception {
		send("我明天出发");
		// Gives the server time to take the message while the app is still offline.
		Thread.sleep(500);
		login();
		List<IMMessage> saved = MessageManager.getInstance(app).getMessageListByFromDB(friend + "@im.example", 1, 10);
		// Exactly the one offline message is stored after login.
		assertEquals(1, saved.size());
		assertEquals("我明天出发", saved.get(0).getContent());
	}
}
