/*
 * Publishes a trip for a freshly registered user, then follows the browse link on
 * MainLoginActivity without logging in. It checks that BrowseViewActivity, once it has loaded from
 * the server, shows that trip as its first data row with the route and the author's name.
 */
package com.evtanix.hxtd.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.TestServers;
import com.evtanix.hxtd.http.HttpPosting;
import com.evtanix.hxtd.view.login.MainLoginActivity;
import com.evtanix.hxtd.view.post.BrowseViewActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Test
	public void browsingWithoutLoggingInShowsTheNewestPosts() throws Exception {
		// Eleven digits: a fixed prefix plus the last eight decimal digits of nanoTime, so each
		// run registers a new account.
		String tel = "134" + String.format("%08d", System.nanoTime() % 100000000L);
		String author = TestServers.register(tel, "secret1");
		assertEquals(0, new HttpPosting().posting(new ArrayList<String>(), "拉萨", "成都", "2030-05-01", "7", "3000",
				"一起自驾318", author, "", "成都市", 0));

		MainLoginActivity start = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
		start.findViewById(R.id.browse_login_text).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(BrowseViewActivity.class.getName(), intent.getComponent().getClassName());
		BrowseViewActivity browse = Robolectric.buildActivity(BrowseViewActivity.class, intent).setup().get();
		ListView list = (ListView) browse.findViewById(R.id.Watch_listView);
		int headers = list.getHeaderViewsCount();
		// The adapter also counts header and footer views, so a count above both means at least
		// one post has arrived.
		TestServers.await(() -> list.getAdapter().getCount() > headers + list.getFooterViewsCount());
		View row = list.getAdapter().getView(headers, null, list);
		// The row reads from-to, so the second posting argument is the start of the trip and the
		// first is the destination.
		assertEquals("成都-拉萨", ((TextView) row.findViewById(R.id.trip_text)).getText().toString());
		assertEquals("途友" + author, ((TextView) row.findViewById(R.id.user_name)).getText().toString());
	}
}
