/*
 * Follows the found tab through to a local resident's page. A second account first saves a city in
 * its profile over HTTP, then the first account logs in. Two found items show only a toast. The
 * third starts the city list, where filtering and clicking a row starts the people list for that
 * city's code. The resident is found among the people, and clicking their row starts their details
 * page.
 */
package com.evtanix.hxtd.found;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.TestServers;
import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.tools.basehttp.HttpSubmitData;
import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalPeopleTest {

	@Test
	public void foundTabLeadsThroughACityToItsPeopleAndTheirPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long n = System.nanoTime() % 100000000L;
		String me = TestServers.register("137" + String.format("%08d", n), "secret1");
		String local = TestServers.register("136" + String.format("%08d", n), "secret2");
		// 当地人用资料页的城市滚轮选的城市 "省 市 区"
		assertEquals(0, HttpSubmitData.submitData(Urldata.setinfo, Urldata.getParameterJSONObject(
				new JSONObject().put("userId", local).put("alias", "深圳阿" + n).put("city", "广东 深圳 福田区"))));
		TestServers.loginAs(app, me, "secret1");

		FoundActivity3 found = Robolectric.buildActivity(FoundActivity3.class).setup().get();
		found.findViewById(R.id.tourism_dynamic_item1).performClick();
		assertEquals("敬请期待！！！", ShadowToast.getTextOfLatestToast());
		// Resetting the toasts means the next assertion can only pass on a new toast from the
		// second item.
		ShadowToast.reset();
		found.findViewById(R.id.people_nearby_item2).performClick();
		assertEquals("敬请期待！！！", ShadowToast.getTextOfLatestToast());
		found.findViewById(R.id.local_residents_item3).performClick();
		Intent next = shadowOf(found).getNextStartedActivity();
		assertEquals(LocalCityActivity.class.getName(), next.getComponent().getClassName());

		LocalCityActivity cities = Robolectric.buildActivity(LocalCityActivity.class, next).setup().get();
		// Waits for the full city list to load before filtering it.
		TestServers.await(() -> cities.myBaseAdapter.getCount() > 1);
		((EditText) cities.findViewById(R.id.city_edittext)).setText("深圳");
		// Typing 深圳 filters the adapter to a single city.
		assertEquals(1, cities.myBaseAdapter.getCount());
		ListView list = (ListView) cities.findViewById(R.id.cityListView);
		android.view.View row = cities.myBaseAdapter.getView(0, null, list);
		assertEquals("深圳市", ((TextView) row.findViewById(R.id.cityName)).getText().toString());
		row.performClick();
		next = shadowOf(cities).getNextStartedActivity();
		// The row passes the city's code under cityCodeKEY.
		assertEquals("440300", next.getStringExtra(LocalsListActivity.cityCodeKEY));

		LocalsListActivity people = Robolectric.buildActivity(LocalsListActivity.class, next).setup().get();
		TestServers.await(() -> people.loAdpter.getCount() > 0);
		// at stays -1 if the resident is absent; the search is needed because other accounts may
		// share the city, and the last match wins.
		int at = -1;
		for (int i = 0; i < people.loAdpter.getCount(); i++)
			if (people.loAdpter.data.get(i).getString("userId").equals(local)) at = i;
		android.view.View person = people.loAdpter.getView(at, null, (ListView) people.findViewById(R.id.tieziListView));
		assertEquals("深圳阿" + n, ((TextView) person.findViewById(R.id.lp_username)).getText().toString());
		person.performClick();
		next = shadowOf(people).getNextStartedActivity();
		assertEquals(FriendsDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The details page receives the resident's id as an int extra.
		assertEquals(Integer.parseInt(local), next.getIntExtra("userId", 0));
	}
}
