/*
 * Adapter for the discussion-group list. It keeps its own copy of the group JSON rows, and for
 * each position it inflates a row showing groupName and groupId. groupAvatar is loaded through
 * ImageLoader, with the launcher icon as the fallback. Tapping a row opens ChatRoomsActivity with
 * that row's groupId under "from". setData hides the list, swaps in the new rows, notifies and
 * shows the list again.
 */
package com.evtanix.hxtd.view.contact;

import android.content.Context;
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
import com.evtanix.hxtd.view.chat.ChatRoomsActivity;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论组列表适配器
 * 
 */
public class GroupsListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Filled only by copying in setData, so a caller clearing its own list does not change the
	 * shown rows until setData runs again.
	 */
	private List<JSONObject> datas = new ArrayList<JSONObject>();
	private XListView mListView;

	public GroupsListAdapter(Context context, XListView mListView) {
		this.context = context;
		this.mListView = mListView;
	}

	public void setData(List<JSONObject> datalist) {
		// Hiding the list during the swap keeps it from drawing with half-updated rows; it is
		// always made visible again at the end, even when the new list is empty.
		mListView.setVisibility(View.GONE);
		datas.clear();
		datas.addAll(datalist);
		mListView.requestLayout();
		notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the row position as the id, so ids follow list order rather than a group.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row gets its own
		// listeners.
		LinearLayout item = (LinearLayout) View.inflate(context, R.layout.groupslist_item, null);
		ImageView avatarView = (ImageView) item.findViewById(R.id.group_item_avatar);
		TextView chat_room_name = (TextView) item.findViewById(R.id.chat_room_name);
		final TextView chat_room_id = (TextView) item.findViewById(R.id.chat_room_id);
		// If a key is missing, the fields after it keep their layout defaults, but the click
		// listener below is still set.
		try {
			chat_room_name.setText(datas.get(position).getString("groupName"));
			chat_room_id.setText(datas.get(position).getString("groupId"));
			ImageLoader.getInstances().displayImage(datas.get(position).getString("groupAvatar"), avatarView, new ImageLoader.OnImageLoaderListener() {

				@Override
				public void onProgressImageLoader(ImageView imageView, int currentSize, int totalSize) {
				}

				@Override
				public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
					// A null bitmap means the load failed, so the launcher icon is shown instead;
					// on success the background is cleared first so only the bitmap shows.
					if (bitmap != null) {
						imageView.setBackgroundDrawable(null);
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(R.drawable.ic_launcher);
					}
				}
			});

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChatRoomsActivity.class);
				Bundle bundle = new Bundle();
				try {
					// groupId is read at click time from the current list, so after a setData the
					// tap opens whatever group now sits at this position.
					bundle.putString("from", datas.get(position).getString("groupId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return item;
	}
}
