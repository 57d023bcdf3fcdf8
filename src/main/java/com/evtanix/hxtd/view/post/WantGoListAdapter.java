/*
 * Turns the wanted-by list into rows of avatar, name, time, age and sex, and opens
 * FriendsDetailsActivity for the tapped user. setData copies the activity's list into the
 * adapter's own list, so later changes to the activity's list appear only after another setData
 * call. getView inflates want_go_listview_item once per row view and caches its views in a
 * WantGoItemView tag. It then fills them from the item's JSON fields, loading the avatar through
 * the ImageLoader singleton.
 */
package com.evtanix.hxtd.view.post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.mycontrols.RoundedImage.RoundedImageView;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.Tools;
import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WantGoListAdapter extends BaseAdapter {
	public WantGOListActivity activity;
	public ArrayList<JSONObject> wantGoArrayList;
	public XListView mListView;
	/**
	 * Holder of the row getView is currently filling; overwritten on every call.
	 */
	public WantGoItemView wantGoItemView;

	public WantGoListAdapter(WantGOListActivity activity, XListView mListView) {
		wantGoArrayList = new ArrayList<JSONObject>();
		this.activity = activity;
		this.mListView = mListView;
	}

	/**
	 * The argument must be a list other than this adapter's own, since that one is cleared before
	 * copying; the list view is hidden during the update and shown again after.
	 */
	public void setData(ArrayList<JSONObject> wantGoArrayList) {
		mListView.setVisibility(View.GONE);
		this.wantGoArrayList.clear();
		this.wantGoArrayList.addAll(wantGoArrayList);
		mListView.requestLayout();
		notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public int getCount() {
		return wantGoArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the JSON item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			wantGoItemView = (WantGoItemView) convertView.getTag();
		} else {
			convertView = activity.getLayoutInflater()
					.inflate(R.layout.want_go_listview_item, null);
			wantGoItemView = new WantGoItemView();
			wantGoItemView.wgli_avata = (RoundedImageView) convertView
					.findViewById(R.id.wgli_avata);
			wantGoItemView.wgli_name = (TextView) convertView
					.findViewById(R.id.wgli_name);
			wantGoItemView.wgli_time = (TextView) convertView
					.findViewById(R.id.wgli_time);
			wantGoItemView.wgli_sex = (ImageView) convertView
					.findViewById(R.id.wgli_sex);
			wantGoItemView.wgli_age = (TextView) convertView
					.findViewById(R.id.wgli_age);
			convertView.setTag(wantGoItemView);
		}
		// The avatar field may hold several URLs separated by ';'; only the first is loaded, so
		// "a.jpg;b.jpg" loads a.jpg.
		String[] avataUrl = null;
		try {
			avataUrl = wantGoArrayList.get(position).getString("avatar")
					.split(";");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Cleared first so a reused row does not keep the previous user's picture while loading or
		// when this user has none.
		wantGoItemView.wgli_avata.setImageBitmap(null);

		if (avataUrl != null && avataUrl[0] != null && !"".equals(avataUrl[0])) {
			wantGoItemView.wgli_avata.setImageBitmap(null);
			ImageLoader.getInstances().displayImage(avataUrl[0],
					wantGoItemView.wgli_avata,
					new ImageLoader.OnImageLoaderListener() {
				@Override
				public void onProgressImageLoader(ImageView iVew,
						int currentSize, int totalSize) {

				}

				@Override
				public void onFinishedImageLoader(ImageView iVew,
						Bitmap bitmap) {
					// A failed load falls back to the app icon.
					if (bitmap != null) {
						iVew.setImageBitmap(bitmap);
					} else {
						iVew.setImageResource(R.drawable.ic_launcher);
					}

				}
			});

		}
		// A missing field or bad value jumps out of this block, leaving the remaining views as the
		// reused row had them.
		try {
			String wgli_name = wantGoArrayList.get(position).getString("alias");
			wantGoItemView.wgli_name.setText(wgli_name);

			String wgli_time = wantGoArrayList.get(position).getString(
					"createTimeStamp");
			wantGoItemView.wgli_time.setText(Tools.friendly_time(wgli_time));

			int wgli_age = wantGoArrayList.get(position).getInt("age");
			// A negative age hides the label; 25 shows as "25岁".
			if (wgli_age < 0) {
				wantGoItemView.wgli_age.setVisibility(View.GONE);
			} else {
				wantGoItemView.wgli_age.setVisibility(View.VISIBLE);
				wantGoItemView.wgli_age.setText("" + wgli_age + "岁");
			}

			// Sex 2 shows the girl icon, 1 the boy icon, and any other value hides the icon.
			if (wantGoArrayList.get(position).getInt("sex") == 2) {
				wantGoItemView.wgli_sex.setVisibility(View.VISIBLE);
				wantGoItemView.wgli_sex
						.setBackgroundResource(R.drawable.girl);

			} else if (wantGoArrayList.get(position).getInt("sex") == 1) {
				wantGoItemView.wgli_sex.setVisibility(View.VISIBLE);
				wantGoItemView.wgli_sex
						.setBackgroundResource(R.drawable.boy);
			} else {
				wantGoItemView.wgli_sex.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener is replaced on each bind; userId is read at click time, and if it is
		// missing the details screen opens without it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						FriendsDetailsActivity.class);
				Bundle bundle = new Bundle();
				try {
					bundle.putInt("userId",
							wantGoArrayList.get(position).getInt("userId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Row views found once at inflation and kept in the row's tag.
	 */
	static class WantGoItemView {
		RoundedImageView wgli_avata;
		TextView wgli_name;
		TextView wgli_time;
		ImageView wgli_sex;
		TextView wgli_age;
	}
}
