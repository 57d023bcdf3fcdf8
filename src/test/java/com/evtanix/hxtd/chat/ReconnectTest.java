/*
 * Checks that the app gets its chat session back after the connection's socket is closed
 * underneath it. setUp registers a fresh account, logs in through LoginTask and waits for
 * authentication and a service start, then keeps the live connection in `dropped`. drop() closes
 * that connection's socket and waits until it reports itself disconnected. One test relies on the
 * library's own reconnection and the chat service's broadcast. The other two drive
 * ReConnectService with connectivity broadcasts and wait for a different, authenticated connection
 * to replace `dropped`.
 */
package com.evtanix.hxtd.chat;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evtanix.hxtd.Manager.MessageManager;
import com.evtanix.hxtd.TestServers;
import com.evtanix.hxtd.chat.service.IMChatService;
import com.evtanix.hxtd.chat.service.ReConnectService;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.LoginTask;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;

/** When the chat connection drops, the app logs in again. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

	private Application app;
	/**
	 * The connection authenticated in setUp; after drop() it is compared with the manager's
	 * current connection to tell a revived connection from a replaced one.
	 */
	private XMPPConnection dropped;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Clears the static MessageManager reference so nothing built by an earlier test in the
		// same JVM carries over.
		MessageManager.messageManager = null;
		// The account number is "132" plus nanoTime modulo 10^8, zero-padded to eight digits; for
		// example nanoTime 5123456789 gives 23456789 and the id 13223456789, which differs from
		// run to run.
		String me = TestServers.register("132" + String.format("%08d", System.nanoTime() % 100000000L), "secret1");
		TestServers.loginAs(app, me, "secret1");
		new LoginTask(app, ActivitySupport.getactivitySupport(app).getLoginConfig(), false).execute();
		TestServers.await(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		// peek rather than get leaves the started-service intents queued, so the networkBack test
		// can still drain and inspect them.
		TestServers.await(() -> shadowOf(app).peekNextStartedService() != null);
		dropped = XmppConnectionManager.getInstance().getConnection();
	}

	@After
	public void tearDown() {
		TestServers.disconnectApp();
	}

	/** Cuts the connection's socket, as a lost link does. */
	private void drop() throws Exception {
		// The private socket field is read by reflection; closing the raw socket imitates a
		// network loss instead of an orderly disconnect.
		Field socket = XMPPConnection.class.getDeclaredField("socket");
		socket.setAccessible(true);
		((Socket) socket.get(dropped)).close();
		TestServers.await(() -> !dropped.isConnected());
	}

	@Test
	public void chatServiceListenerAnnouncesTheReconnectAfterADrop() throws Exception {
		Robolectric.buildService(IMChatService.class).create();
		Thread.sleep(500); // the service attaches its connection listener on a thread of its own
		drop();
		// Smack reconnects and logs in again after 5 to 15 s; the service's listener then announces it
		for (long end = System.currentTimeMillis() + 40000; !announced() && System.currentTimeMillis() < end;) Thread.sleep(200);
		// The loop above polls every 200 ms for up to 40 s; asserting again turns a timeout into a
		// failure.
		assertTrue(announced());
		// The same object is authenticated again, so here the old connection was revived rather
		// than replaced.
		assertTrue(dropped.isAuthenticated());
	}

	private boolean announced() {
		// Every broadcast sent so far is scanned; only action_reconnect_state carrying
		// reconnect_state true counts, so a false announcement is ignored.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if ("action_reconnect_state".equals(intent.getAction()) && intent.getBooleanExtra("reconnect_state", false)) return true;
		return false;
	}

	@Test
	public void networkBackMakesReConnectServiceLogInAgain() throws Exception {
		List<String> started = new ArrayList<String>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) started.add(intent.getComponent().getClassName());
		assertTrue(started.contains(ReConnectService.class.getName()));
		Robolectric.buildService(ReConnectService.class).create();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the state on registering
		drop();
		// This second broadcast comes after the drop and stands for the network coming back.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The wait needs both a new connection object and its authentication; an unchanged
		// reference means ReConnectService has not logged in again.
		TestServers.await(() -> XmppConnectionManager.getInstance().getConnection() != dropped
				&& XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		assertNotSame(dropped, XmppConnectionManager.getInstance().getConnection());
	}

	@Test
	public void networkBackAfterAnOfflineStartMakesReConnectServiceLogInAgain() throws Exception {
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// The online NetworkInfo is kept so it can be restored after the service has registered in
		// an offline state.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Robolectric.buildService(ReConnectService.class).create();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the state on registering: offline
		drop();
		// Restoring the network before the broadcast makes the receiver see a change from offline
		// to online.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestServers.await(() -> XmppConnectionManager.getInstance().getConnection() != dropped
				&& XmppConnectionManager.getInstance().getConnection().isAuthenticated());
	}
}
