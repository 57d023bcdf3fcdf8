/*
 * Backs the contact list, turning each JSONObject in data into a row with avatar, alias, sex icon
 * and age, and opening FriendsDetailsActivity on tap. Rows are recycled: a new row is inflated
 * only when convertView is null, and its child views are cached in a ReferenceView stored as the
 * row's tag. setData replaces the whole list, so each call must pass the full contact set.
 */
package com.evtanix.hxtd.view.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人列表
 * 
 */
public class ContactListAdpter extends BaseAdapter {

	/**
	 * Holder of the row currently being bound; every getView call overwrites it.
	 */
	ReferenceView referenceView;
	/**
	 * Single list mutated in place by setData; getCount, getItem and getView all index into it.
	 */
	public List<JSONObject> data = new ArrayList<JSONObject>();
	public Activity context;
	public XListView mListView;

	public ContactListAdpter(Activity context, XListView mListView) {
		this.context = context;
		this.mListView = mListView;
	}

	/**
	 * 设置要显示的内容
	 * 
	 * @param datalist
	 *            显示的数据
	 */
	public void setData(List<JSONObject> datalist) {
		// The list stays hidden while its contents are swapped and is shown again after the change
		// is announced; datalist must not be null, since addAll throws on null.
		mListView.setVisibility(View.GONE);
		data.clear();
		data.addAll(datalist);
		mListView.requestLayout();
		notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so IDs are not tied to a contact and change when setData
		// reorders the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder as its tag, so no view lookups are repeated.
		if (convertView != null) {
			referenceView = (ReferenceView) convertView.getTag();
		} else {
			convertView = (LinearLayout) context.getLayoutInflater().inflate(
					R.layout.contact_list_item, null);
			referenceView = new ReferenceView();
			referenceView.contact_item_avatar = (ImageView) convertView
					.findViewById(R.id.contact_item_avatar);
			referenceView.contact_item_username = (TextView) convertView
					.findViewById(R.id.contact_item_username);
			referenceView.contact_item_sex = (ImageView) convertView
					.findViewById(R.id.contact_item_sex1);
			referenceView.contact_item_age = (TextView) convertView
					.findViewById(R.id.contact_item_age1);
			convertView.setTag(referenceView);
		}
		// The listener is set again on every bind so it captures this call's position, not the one
		// the recycled view was first created for.
		convertView.setOnClickListener(new View.OnClickListener() {//最外层的 跳转到好友详情界面

	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						FriendsDetailsActivity.class);
				Bundle bundle = new Bundle();
				try {
					// userId is read as a string and parsed, so a JSON value of 42 or "42" both
					// yield the int 42.
					bundle.putInt("userId",
							Integer.parseInt(data.get(position).getString("userId")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// If avatar is missing, touurl[0] stays null and the row shows no avatar.
		String[] touurl = new String[1];
		try {
			touurl = data.get(position).getString("avatar").split(";");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Clears the previous bitmap so a recycled row does not show another contact's avatar
		// while the new one loads.
		referenceView.contact_item_avatar.setImageBitmap(null);
		ImageLoader.getInstances()
				.displayImage(touurl[0], referenceView.contact_item_avatar,
						new ImageLoader.OnImageLoaderListener() {

							@Override
							public void onProgressImageLoader(
									ImageView imageView, int currentSize, int totalSize) {

							}

							@Override
							public void onFinishedImageLoader(
									ImageView imageView, Bitmap bitmap) {
								// When no bitmap arrives, the avatar stays blank from the clear
								// above.
								if (bitmap != null) {
									referenceView.contact_item_avatar
											.setBackgroundDrawable(null);
									imageView.setImageBitmap(bitmap);
								}
							}
						});

		try {
			referenceView.contact_item_username.setText(data.get(position)
					.getString("alias"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// Same mapping as the search screen: 2 shows the girl icon, 1 the boy icon, anything
			// else hides it.
			if (data.get(position).getInt("sex") == 2) {
				referenceView.contact_item_sex.setVisibility(View.VISIBLE);
				referenceView.contact_item_sex
						.setBackgroundResource(R.drawable.girl);
			} else if (data.get(position).getInt("sex") == 1) {
				referenceView.contact_item_sex.setVisibility(View.VISIBLE);
				referenceView.contact_item_sex
						.setBackgroundResource(R.drawable.boy);
			} else {
				referenceView.contact_item_sex.setVisibility(View.GONE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// A negative age hides the text; otherwise, e.g., age 25 shows "25岁". A missing or
			// non-numeric age is also hidden by the catch below.
			if (data.get(position).getInt("age") < 0) {
				referenceView.contact_item_age.setVisibility(View.GONE);
			} else {
				referenceView.contact_item_age.setVisibility(View.VISIBLE);
				referenceView.contact_item_age.setText(data.get(position)
						.getString("age")
						+ "岁");
			}
		} catch (JSONException e1) {
			referenceView.contact_item_age.setVisibility(View.GONE);
			e1.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Per-row cache of child views, kept in the row's tag so recycled rows skip findViewById.
	 */
	static class ReferenceView {
		ImageView contact_item_avatar;
		TextView contact_item_username;
		ImageView contact_item_sex;
		TextView contact_item_age;
	}
}
