/*
 * Drives another user's profile page as seen by a logged-in user. Two accounts share one nanoTime
 * suffix. open() loads the page for a user id and waits until its scroll view is shown. fans()
 * reads that user's fan count over HTTP, so each follow and unfollow is checked both on screen and
 * on the server. The page's entries are then clicked in turn, and each started intent's target and
 * user extra are checked.
 */
package com.evtanix.hxtd.view.userinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.TestServers;
import com.evtanix.hxtd.http.HttpGetUserInfo;
import com.evtanix.hxtd.view.chat.ChatActivity;
import com.evtanix.hxtd.view.contact.FensiListActivity;
import com.evtanix.hxtd.view.contact.GuanZhuListActivity;
import com.evtanix.hxtd.view.post.MyPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 别人的主页: 关注/取消关注, 聊天, TA的帖子、相册、关注和粉丝 */
@RunWith(RobolectricTestRunner.class)
public class FriendsDetailsTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent click(Activity a, int id, Class<?> expected) {
		a.findViewById(id).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// getNextStartedActivity removes the intent, so each click is matched against its own
		// intent.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String fans(String user, String viewer) throws Exception {
		return HttpGetUserInfo.getUsetInfo(user, viewer).getJSONObject("content").getString("fans");
	}

	private static FriendsDetailsActivity open(Application app, String user) throws Exception {
		FriendsDetailsActivity page = Robolectric.buildActivity(FriendsDetailsActivity.class,
				new Intent(app, FriendsDetailsActivity.class).putExtra("userId", Integer.parseInt(user))).setup().get();
		// The id is passed as an int extra named userId, and the await treats a visible scroll
		// view as a loaded profile.
		TestServers.await(() -> page.findViewById(R.id.fr_de_layout_scrollview).getVisibility() == View.VISIBLE);
		return page;
	}

	@Test
	public void userPageFollowsUnfollowsAndOpensChatAndTheirLists() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long n = System.nanoTime() % 100000000L;
		String me = TestServers.register("133" + String.format("%08d", n), "secret1");
		// The same suffix with different prefixes (133 and 132) gives two distinct accounts that
		// are new on each run.
		String other = TestServers.register("132" + String.format("%08d", n), "secret2");
		TestServers.loginAs(app, me, "secret1");
		FriendsDetailsActivity first = open(app, other);
		assertEquals("ID  " + other, text(first, R.id.hexinid));
		// A new account's name shows as 途友 followed by its id.
		assertEquals("途友" + other, text(first, R.id.fd_name));
		assertEquals("粉丝   0", text(first, R.id.fd_fensi));
		Button follow = (Button) first.findViewById(R.id.jiaguanzhu_bt);
		follow.performClick();
		TestServers.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Button texts keep their padding spaces, so they are compared exactly.
		assertEquals(" 已关注 ", follow.getText().toString());
		assertEquals("1", fans(other, me));

		// 再次打开: 已关注, 点一下取消
		FriendsDetailsActivity page = open(app, other);
		assertEquals("粉丝   1", text(page, R.id.fd_fensi));
		Button unfollow = (Button) page.findViewById(R.id.jiaguanzhu_bt);
		assertEquals(" 已关注 ", unfollow.getText().toString());
		unfollow.performClick();
		TestServers.await(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(" 加关注 ", unfollow.getText().toString());
		assertEquals("0", fans(other, me));

		// The user id is passed as a String extra named to for chat, as an int userid for posts
		// and album, and as a String userid for the follow and fan lists.
		assertEquals(other, click(page, R.id.chat_bt, ChatActivity.class).getStringExtra("to"));
		assertEquals(Integer.parseInt(other), click(page, R.id.tiezi_layout, MyPostActivity.class).getIntExtra("userid", 0));
		assertEquals(Integer.parseInt(other), click(page, R.id.xiangce_layout, PhotoAlbumActivity.class).getIntExtra("userid", 0));
		assertEquals(other, click(page, R.id.fd_guanzhu, GuanZhuListActivity.class).getStringExtra("userid"));
		assertEquals(other, click(page, R.id.fd_fensi, FensiListActivity.class).getStringExtra("userid"));
	}
}
