/*
 * Checks the HomeViewActivity1 feed against the test servers. Before each test a new user logs in
 * and publishes eleven posts, 第1站 to 第11站, which is more than the first page of ten holds. The
 * first test expects the newest post first, a refresh that replaces the page, and load more
 * appending older posts. The second test clicks tab button 1 of MainTabActivity twice and expects
 * the scrolled feed back at the top. The rows and row helpers are shared with the other tests in
 * this package.
 */
package com.evtanix.hxtd.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.evtanix.hxtd.MainTabActivity;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.TestServers;
import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.http.HttpPosting;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.view.post.HomeViewActivity1;

/** The home feed (HomeViewActivity1, 0404): newest first, pull to refresh, load more, double tap on tab 1. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

	private Application app;
	private String me;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		me = TestServers.register("136" + String.format("%08d", System.nanoTime() % 100000000L), "secret1");
		TestServers.loginAs(app, me, "secret1");
		for (int i = 1; i <= 11; i++) post("第" + i + "站");
	}

	private void post(String to) {
		assertEquals(0, new HttpPosting().posting(new ArrayList<String>(), to, "广州", "2027-06-01", "3", "", "出发", me, "", "", 0));
	}

	/**
	 * XListView's adapter is a HeaderViewListAdapter around the data. Unwrapping it makes
	 * positions count posts only, without the pull header and the footer.
	 */
	static ListAdapter rows(XListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static PostsData row(XListView list, int i) {
		return (PostsData) rows(list).getItem(i);
	}

	@Test
	public void feedShowsNewestRefreshesAndLoadsOlder() throws Exception {
		HomeViewActivity1 home = Robolectric.buildActivity(HomeViewActivity1.class).setup().get();
		XListView list = (XListView) home.findViewById(R.id.homeListView);
		TestServers.await(() -> rows(list).getCount() == 10);
		assertEquals("第11站", row(list, 0).getTo());

		post("第12站");
		home.onRefresh();
		TestServers.await(() -> "第12站".equals(row(list, 0).getTo()));
		// Still ten rows: the refresh reloads the first page instead of adding the new post to it.
		assertEquals(10, rows(list).getCount());

		home.onLoadMore();
		TestServers.await(() -> rows(list).getCount() > 10);
		for (int i = 1; i < rows(list).getCount(); i++)
			assertTrue(row(list, i).getPtId() < row(list, i - 1).getPtId());
		// With twelve posts the first page holds 第12站 down to 第3站. So index 9 ends that page, and
		// index 10, the first row loaded by load more, is 第2站.
		assertEquals("第3站", row(list, 9).getTo());
		assertEquals("第2站", row(list, 10).getTo());
	}

	@Test
	public void doubleTapOnTheHomeTabGoesBackToTheTop() throws Exception {
		// Robolectric starts no tab contents, so the home tab's screen is built beside the tabs; it
		// registers its handler with the application as it does inside the tab
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		HomeViewActivity1 home = Robolectric.buildActivity(HomeViewActivity1.class).setup().get();
		XListView list = (XListView) home.findViewById(R.id.homeListView);
		TestServers.await(() -> rows(list).getCount() == 10);
		// Scrolls past the header so that a return to the top can be told apart from the starting
		// position.
		list.setSelection(8);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() > list.getHeaderViewsCount());
		tabs.findViewById(R.id.main_tab_bt1).performClick();
		tabs.findViewById(R.id.main_tab_bt1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the newest post (below the pull header, which takes no selection) is on top again
		assertEquals(list.getHeaderViewsCount(), list.getFirstVisiblePosition());
	}
}
