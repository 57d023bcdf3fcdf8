/*
 * Drives the contacts screens end to end against the test servers, with two freshly registered
 * accounts, `me` logged in and `friend`. setUp clears the static message and contact caches before
 * each test. Each test builds screens with Robolectric and clicks their views, then checks what
 * comes back. That means started activities, list adapters, toasts, dialogs and notifications, and
 * sometimes the HTTP API directly. Lists built on XListView count a header and a footer, so every
 * row count below is two more than the number of data rows.
 */
package com.evtanix.hxtd.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.hxtd.Manager.MessageManager;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.TestServers;
import com.evtanix.hxtd.chat.service.IMChatService;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.LoginTask;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.data.UserInfoJSONObjectData;
import com.evtanix.hxtd.http.HttpAddAttention;
import com.evtanix.hxtd.http.HttpGetContactList;
import com.evtanix.hxtd.view.chat.ChatActivity;
import com.evtanix.hxtd.view.chat.MessageViewActivity3;
import com.evtanix.hxtd.view.contact.AddContactActivity;
import com.evtanix.hxtd.view.contact.ContactActivity2;
import com.evtanix.hxtd.view.contact.FensiListActivity;
import com.evtanix.hxtd.view.contact.GroupsListActivity;
import com.evtanix.hxtd.view.contact.GuanZhuListActivity;
import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;

import hxapi.HxApiServer;

/** The contacts tab: its message list, following and fans, and adding a contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private Application app;
	private String me, friend;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MessageManager.messageManager = null;
		// namedata and contactDataMap are static maps that would otherwise keep names and contacts
		// from an earlier test.
		MessageManager.namedata.clear();
		UserInfoJSONObjectData.contactDataMap.clear();
		// One n serves both accounts, so they share an eight-digit suffix and differ only by the
		// 137 or 136 prefix.
		long n = System.nanoTime() % 100000000L;
		me = TestServers.register("137" + String.format("%08d", n), "secret1");
		friend = TestServers.register("136" + String.format("%08d", n), "secret2");
		TestServers.loginAs(app, me, "secret1");
	}

	@After
	public void tearDown() {
		TestServers.disconnectApp();
	}

	@Test
	public void contactTabSwitchesItsListsAndOpensAddContact() {
		ContactActivity2 tab = Robolectric.buildActivity(ContactActivity2.class).setup().get();
		// Robolectric's TabHost keeps each tab's Intent instead of starting the embedded screen
		ShadowTabHost host = Shadow.extract(tab.getTabHost());
		assertEquals(MessageViewActivity3.class.getName(), contentOf(host).getComponent().getClassName());
		// The fourth tab button switches the embedded content to the groups list and recolours its
		// own text to the ARGB value checked below.
		tab.findViewById(R.id.contact_tab_bt4).performClick();
		assertEquals(GroupsListActivity.class.getName(), contentOf(host).getComponent().getClassName());
		assertEquals(0xff71c671, ((Button) tab.findViewById(R.id.contact_tab_bt4)).getCurrentTextColor());
		tab.findViewById(R.id.contact_add_bt).performClick();
		// The add button starts AddContactActivity directly, not as tab content.
		assertEquals(AddContactActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private static Intent contentOf(ShadowTabHost host) {
		// The current tab spec's shadow returns the Intent the tab would embed.
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(host.getCurrentTabSpec())).getContentAsIntent();
	}

	@Test
	public void messageWhileTheChatIsClosedNotifiesAndShowsAsANewRow() throws Exception {
		// The chat login and IMChatService must be running, or the incoming message is neither
		// stored nor notified.
		new LoginTask(app, ActivitySupport.getactivitySupport(app).getLoginConfig(), false).execute();
		TestServers.await(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		Robolectric.buildService(IMChatService.class).create();
		MessageViewActivity3 messages = Robolectric.buildActivity(MessageViewActivity3.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.xiaoxiListView);

		XMPPConnection friendConnection = TestServers.xmpp(friend, "secret2");
		// The friend addresses the message to my bare id at the im.example domain.
		Message message = new Message(me + "@im.example", Message.Type.chat);
		message.setBody("明天早上八点见");
		friendConnection.sendPacket(message);
		HxApiServer.disconnect(friendConnection);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for exactly one notification and for an adapter count above two, which means at
		// least one row besides the header and footer.
		TestServers.await(() -> shadowOf(notifications).size() == 1 && list.getAdapter().getCount() > 2);

		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("明天早上八点见", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, list.getAdapter().getCount() - 2); // less the XListView header and footer
		// Position 1 is the first data row, just after the XListView header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("明天早上八点见", ((TextView) row.findViewById(R.id.xinqing)).getText().toString());
		// xiaoxi_new is the marker checked for an unread row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.xiaoxi_new).getVisibility());
		row.performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The "to" extra carries the friend's plain id, with no domain.
		assertEquals(friend, chat.getStringExtra("to"));
	}

	@Test
	public void followFromAUserPageFillsBothListsAndUnfollowEmptiesThem() throws Exception {
		FriendsDetailsActivity page = Robolectric.buildActivity(FriendsDetailsActivity.class,
				new Intent(app, FriendsDetailsActivity.class).putExtra("userId", Integer.parseInt(friend))).setup().get();
		Button follow = (Button) page.findViewById(R.id.jiaguanzhu_bt);
		// The scroll view turns visible once the page has loaded the user, and the follow button
		// is usable only then.
		TestServers.await(() -> page.findViewById(R.id.fr_de_layout_scrollview).getVisibility() == View.VISIBLE);
		follow.performClick();
		// The follow button's label includes the surrounding spaces, so the comparison matches
		// them exactly.
		TestServers.await(() -> " 已关注 ".equals(follow.getText().toString()));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		// my following list, as the contacts tab embeds it, and the friend's fans list from the friend's page
		opensDetailsOf(Robolectric.buildActivity(GuanZhuListActivity.class).setup().get(), friend);
		page.findViewById(R.id.fd_fensi).performClick();
		Intent fans = shadowOf(app).getNextStartedActivity();
		// The Intent the friend's page started carries which user's fans to load, and the list
		// screen is built from it.
		opensDetailsOf(Robolectric.buildActivity(FensiListActivity.class, fans).setup().get(), me);

		follow.performClick();
		TestServers.await(() -> " 加关注 ".equals(follow.getText().toString()));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		HttpGetContactList lists = new HttpGetContactList();
		// Server-side check: my following list, page 1 of size 20, is empty after the unfollow.
		assertTrue(lists.getContactList(Urldata.guanzhu_list, lists.createJSONObject(me, 1, 20)).isEmpty());
	}

	@Test
	public void aFailedLoadMoreOfFansIsAskedForAgain() throws Exception {
		long n = System.nanoTime() % 100000000L;
		// Makes 21 followers of the friend, `me` first and then 20 new accounts; the suffix (n +
		// i) mod 10^8 wraps, so n = 99999999 with i = 1 gives 00000000.
		for (int i = 0; i < 21; i++)
			new HttpAddAttention().addAttention(i == 0 ? me : TestServers.register("138" + String.format("%08d", (n + i) % 100000000L), "secret3"), friend, 1);
		FensiListActivity fans = Robolectric.buildActivity(FensiListActivity.class,
				new Intent(app, FensiListActivity.class).putExtra("userid", friend)).setup().get();
		ListView list = (ListView) fans.findViewById(R.id.tieziListView);
		// A count of 22 is 20 rows plus header and footer, so the 21st follower is left for a
		// second page.
		TestServers.await(() -> list.getAdapter().getCount() == 22); // the first 20, between header and footer
		// With the API server stopped, the load-more request fails; the finally block restarts the
		// server even if the await times out, so later steps and tests still reach it.
		TestServers.api().stop();
		try {
			fans.onLoadMore();
			TestServers.await(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			TestServers.api().start();
		}
		// After the restart the same load-more is tried again and must add the 21st follower,
		// making 23.
		fans.onLoadMore();
		TestServers.await(() -> list.getAdapter().getCount() == 23);
	}

	private void opensDetailsOf(Activity screen, String userId) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.tieziListView);
		// A count of 3 is one row plus header and footer, so the list holds exactly the one
		// expected user.
		TestServers.await(() -> list.getAdapter().getCount() == 3);
		JSONObject user = (JSONObject) list.getAdapter().getItem(1);
		assertEquals(userId, user.getString("userId"));
		list.getAdapter().getView(1, null, list).performClick();
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(FriendsDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details Intent must carry the row's user as an int extra, defaulting to 0 when
		// absent.
		assertEquals(Integer.parseInt(userId), details.getIntExtra("userId", 0));
	}

	@Test
	public void addContactFindsAUserAndOpensTheirPage() throws Exception {
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		((EditText) add.findViewById(R.id.add_edittext)).setText(friend);
		// The search runs asynchronously; the result item only becomes visible when a user is
		// found.
		add.findViewById(R.id.ac_chazhao).performClick();
		View item = add.findViewById(R.id.add_Contact_item);
		TestServers.await(() -> item.getVisibility() == View.VISIBLE);
		assertEquals("荷心号： " + friend, ((TextView) add.findViewById(R.id.add_id)).getText().toString());
		item.performClick();
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(FriendsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(Integer.parseInt(friend), details.getIntExtra("userId", 0));
	}

	@Test
	public void addContactAsksForAnIdWhenTheFieldIsEmpty() {
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		add.findViewById(R.id.ac_chazhao).performClick();
		// With the field empty, the search shows a prompt dialog instead of querying, and the
		// result item stays hidden.
		TextView prompt = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tishiwenzi);
		assertEquals("请输入用户荷心号", prompt.getText().toString());
		assertEquals(View.GONE, add.findViewById(R.id.add_Contact_item).getVisibility());
	}
}
