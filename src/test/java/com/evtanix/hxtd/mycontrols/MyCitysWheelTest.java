/*
 * Shows the MyCitysWheel popup over a bare Robolectric activity and checks its three wheels
 * against the bundled city.json asset. For every province and city index, the mcity_value label
 * must read the province, the city and that city's first area, joined by single spaces. The test
 * then drags the area wheel up one row and expects the showChoose click to hand the new label to
 * the setBtCallBack callback.
 */
package com.evtanix.hxtd.mycontrols;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.mycontrols.wheel.WheelView;

import java.io.InputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCitysWheelTest {

	@Test
	public void offersCityJsonAndHandsOnTheChosenCity() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyCitysWheel popup = new MyCitysWheel(activity);
		// A one-element array lets the lambda record the chosen text, because a captured local
		// must stay effectively final.
		final String[] chosen = new String[1];
		popup.setBtCallBack(data -> chosen[0] = data);
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		// Idling runs the queued layout, which gives the area wheel the height that the drag below
		// is measured from.
		shadowOf(Looper.getMainLooper()).idle();
		View content = popup.getContentView();
		WheelView province = (WheelView) content.findViewById(R.id.id_province);
		WheelView city = (WheelView) content.findViewById(R.id.id_city);
		WheelView area = (WheelView) content.findViewById(R.id.id_area);
		TextView value = (TextView) content.findViewById(R.id.mcity_value);

		// 每个省、市都能选到，显示省 市 第一个区
		InputStream in = activity.getAssets().open("city.json");
		// Reads the whole asset as UTF-8. Each citylist entry has a name p and a city array c;
		// each city has a name n and an area array a whose entries carry s.
		JSONArray ps = new JSONObject(new String(in.readAllBytes(), "utf-8")).getJSONArray("citylist");
		for (int i = 0; i < ps.length(); i++) {
			province.setCurrentItem(i);
			JSONArray cs = ps.getJSONObject(i).getJSONArray("c");
			for (int j = 0; j < cs.length(); j++) {
				city.setCurrentItem(j);
				JSONObject c = cs.getJSONObject(j);
				assertEquals(ps.getJSONObject(i).getString("p") + " " + c.getString("n") + " "
						+ c.getJSONArray("a").getJSONObject(0).getString("s"), value.getText().toString());
			}
		}

		province.setCurrentItem(2);
		city.setCurrentItem(1);
		assertEquals("广东 深圳 福田区", value.getText().toString());
		// 区滚轮向上拖一行，停在下一个区
		int row = area.getHeight() / 5;
		long t = SystemClock.uptimeMillis();
		area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 2.5f * row, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1.5f * row, 0));
		// The pause at the same point before ACTION_UP keeps the release from carrying speed. The
		// wheel should then stop one area further, at index 1, which the final assertion expects
		// to be 罗湖区.
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 1.5f * row, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_UP, 10, 1.5f * row, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, area.getCurrentItem());
		content.findViewById(R.id.showChoose).performClick();
		assertEquals("广东 深圳 罗湖区", chosen[0]);
	}
}
