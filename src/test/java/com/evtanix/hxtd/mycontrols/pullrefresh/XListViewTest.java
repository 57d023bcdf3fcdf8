/*
 * Drives XListView with synthetic drags and footer clicks, and counts listener callbacks in two
 * fields. A short pull leaves the header collapsed with no refresh. A long pull fires onRefresh
 * once and shows the refreshing text, and further pulls are ignored until stopRefresh. The footer
 * calls onLoadMore once until stopLoadMore.
 */
package com.evtanix.hxtd.mycontrols.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	/**
	 * Incremented by the anonymous listener. JUnit makes a new instance per test, so each test
	 * starts both counts at zero.
	 */
	private int refreshes, loads;

	@Test
	public void pullDownRefreshesAndFooterLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		list.setPullLoadEnable(true);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() { refreshes++; }
			public void onLoadMore() { loads++; }
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		drag(list, 100, 160);// 没拉过头部高度，松手不刷新
		assertEquals(0, refreshes);
		// Child 0 is the pull header; a height of zero means it folded back after the release.
		assertEquals(0, list.getChildAt(0).getHeight());
		drag(list, 100, 600);
		assertEquals(1, refreshes);
		assertTrue(has(list, "正在刷新"));
		assertTrue(list.getChildAt(0).getHeight() > 0);
		drag(list, 100, 600);// 刷新中不再触发
		assertEquals(1, refreshes);
		list.stopRefresh();
		list.setRefreshTime("刚刚");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(has(list, "下拉刷新") && !has(list, "正在刷新"));
		assertEquals(0, list.getChildAt(0).getHeight());

		View footer = find(list, "加载更多");
		footer.performClick();
		footer.performClick();// 加载中只回调一次
		assertEquals(1, loads);
		list.stopLoadMore();
		find(list, "加载更多").performClick();
		assertEquals(2, loads);
	}

	/**
	 * Sends ACTION_DOWN at fromY, then ACTION_MOVE steps of at most 20 px and 10 ms apart, then
	 * ACTION_UP at toY, and idles so the header animations finish. For example, 100 to 160 moves
	 * through 120, 140 and 160.
	 */
	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (float y = fromY; y < toY;) {
			y = Math.min(y + 20, toY);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first view whose text contains the string, or null; has() turns that result into
	 * a boolean.
	 */
	private static View find(View v, String text) {
		ArrayList<View> out = new ArrayList<View>();
		v.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		return out.isEmpty() ? null : out.get(0);
	}

	private static boolean has(View v, String text) {
		return find(v, text) != null;
	}
}
