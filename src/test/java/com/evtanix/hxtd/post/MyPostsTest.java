/*
 * Tests the companion search, the list of a user's own posts with deletion, and the list of
 * collected posts, all against the test servers. Before each test a new user logs in and posts two
 * hikes from 昆明 to a place made unique by the user id. The first starts 2027-07-01 for 4 days and
 * the second 2027-08-10 for 3 days. The lists are read through the HomeFeedTest helpers, which
 * skip header and footer rows, and server state is checked directly through HttpGetPostData.
 */
package com.evtanix.hxtd.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.TestServers;
import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.http.HttpCollectionPost;
import com.evtanix.hxtd.http.HttpGetPostData;
import com.evtanix.hxtd.http.HttpPosting;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.view.post.FindFriendActivity;
import com.evtanix.hxtd.view.post.HomeViewActivity1;
import com.evtanix.hxtd.view.post.MyCollectionPostActivity;
import com.evtanix.hxtd.view.post.MyPostActivity;

/** Find companions (0406), my posts (0405) and deleting one (0407), my collections (0702). */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {

	private Application app;
	private String me;
	private String place;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		me = TestServers.register("133" + String.format("%08d", System.nanoTime() % 100000000L), "secret1");
		TestServers.loginAs(app, me, "secret1");
		// Appending the id keeps searches and lists from matching posts made by other tests.
		place = "香格里拉" + me;
		post("2027-07-01", "4");
		post("2027-08-10", "3");
	}

	private void post(String date, String days) {
		assertEquals(0, new HttpPosting().posting(new ArrayList<String>(), place, "昆明", date, days, "", "徒步", me, "", "", 0));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void findCompanionsByPlaceAndDate() throws Exception {
		HomeViewActivity1 home = Robolectric.buildActivity(HomeViewActivity1.class).setup().get();
		home.findViewById(R.id.findpost_bt).performClick();
		View search = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) search.findViewById(R.id.search_from)).setText("昆明");
		((EditText) search.findViewById(R.id.search_to)).setText(place);
		search.findViewById(R.id.search_chushijian).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 6 is July and the field shows 2027-07-03.
		picker.updateDate(2027, 6, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2027-07-03", text(search, R.id.search_chushijian));
		// Confirming starts FindFriendActivity from the home screen; the test builds that activity
		// from the recorded intent.
		search.findViewById(R.id.search_queding).performClick();

		FindFriendActivity found = Robolectric.buildActivity(FindFriendActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		XListView list = (XListView) found.findViewById(R.id.tieziListView);
		TestServers.await(() -> HomeFeedTest.rows(list).getCount() > 0);
		// The search date falls two days after the first trip starts and before the second trip,
		// and only the first trip is expected.
		assertEquals(1, HomeFeedTest.rows(list).getCount());
		assertEquals("2027-07-01", HomeFeedTest.row(list, 0).getStartDate());

		// Built directly with the extras the search passes: an empty start, the same place, and a
		// date after both trips. Nothing matches, so the xianshinull message should appear.
		FindFriendActivity none = Robolectric.buildActivity(FindFriendActivity.class, new Intent(app, FindFriendActivity.class)
				.putExtra("from", "").putExtra("to", place).putExtra("startDate", "2027-09-01")).setup().get();
		TestServers.await(() -> none.findViewById(R.id.xianshinull).getVisibility() == View.VISIBLE);
		assertEquals("没有找到相关拼游信息,赶紧发一个让更多的人来找你。", text(none.getWindow().getDecorView(), R.id.xianshinull));
	}

	@Test
	public void myPostsListsThemAndDeletesOneAfterTheTwoButtonPrompt() throws Exception {
		// register returns the id as a string, which the userid extra carries as an int.
		MyPostActivity mine = Robolectric.buildActivity(MyPostActivity.class,
				new Intent(app, MyPostActivity.class).putExtra("userid", Integer.parseInt(me))).setup().get();
		assertEquals("我的拼游", text(mine.getWindow().getDecorView(), R.id.pullrefresh_listview_title_name));
		XListView list = (XListView) mine.findViewById(R.id.tieziListView);
		TestServers.await(() -> HomeFeedTest.rows(list).getCount() == 2);
		post("2027-10-01", "2");
		// The third post shows up only after onRefresh reloads the list, and it sits on top as the
		// newest.
		mine.onRefresh();
		TestServers.await(() -> "2027-10-01".equals(HomeFeedTest.row(list, 0).getStartDate()));
		int newest = HomeFeedTest.row(list, 0).getPtId();

		// The unwrapped adapter builds a fresh row, whose delete button opens the two-button
		// confirm dialog.
		HomeFeedTest.rows(list).getView(0, null, list).findViewById(R.id.delete_post_bt).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否删除", text(ask.getWindow().getDecorView(), R.id.tishi2wenzi));
		ask.findViewById(R.id.tishi2queding).performClick();
		TestServers.await(() -> HomeFeedTest.rows(list).getCount() == 0);
		assertEquals("删除拼游成功", ShadowToast.getTextOfLatestToast());

		HttpGetPostData data = new HttpGetPostData();
		// Asks the server for up to five of the user's posts and expects the two from setUp to
		// remain. The deleted post must be absent from the first fifty posts of the home feed.
		assertEquals(2, data.getListPostData2(Urldata.user_post, data.RequestUserRelatedPostJSONObject(Integer.parseInt(me), 0, 0, 5)).size());
		assertFalse(data.getHomeViewListPostData(0, 0, 50).stream().anyMatch(p -> p.getPtId() == newest));
	}

	@Test
	public void myCollectionsListCollectedPostsAndRemoveOne() throws Exception {
		HttpGetPostData data = new HttpGetPostData();
		// Requesting one of the user's posts yields the newest, which is then collected;
		// collectionPost returns 0 on success.
		int ptId = data.getListPostData2(Urldata.user_post, data.RequestUserRelatedPostJSONObject(Integer.parseInt(me), 0, 0, 1)).get(0).getPtId();
		assertEquals(0, new HttpCollectionPost().collectionPost(ptId, Integer.parseInt(me), 1));

		// With isshouchang set, the same list screen shows collections and is titled 我的收藏.
		MyCollectionPostActivity saved = Robolectric.buildActivity(MyCollectionPostActivity.class, new Intent(app, MyCollectionPostActivity.class)
				.putExtra("userid", Integer.parseInt(me)).putExtra("isshouchang", true)).setup().get();
		assertEquals("我的收藏", text(saved.getWindow().getDecorView(), R.id.pullrefresh_listview_title_name));
		XListView list = (XListView) saved.findViewById(R.id.tieziListView);
		TestServers.await(() -> HomeFeedTest.rows(list).getCount() == 1);
		assertEquals(ptId, HomeFeedTest.row(list, 0).getPtId());

		// The delete button and confirm ids are the same as on my posts. Here they remove the
		// collection and show their own toast.
		HomeFeedTest.rows(list).getView(0, null, list).findViewById(R.id.delete_post_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tishi2queding).performClick();
		TestServers.await(() -> HomeFeedTest.rows(list).getCount() == 0);
		assertEquals("删除收藏成功", ShadowToast.getTextOfLatestToast());
	}
}
