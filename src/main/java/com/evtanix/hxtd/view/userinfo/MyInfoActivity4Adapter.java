/*
 * Adapter that renders the first JSON profile in its list as the profile row and opens the linked
 * screens when that row's widgets are tapped. getView inflates a fresh row on each call, stores
 * the row's widgets in fields, and registers the owning activity as their click listener. The
 * activity then hands clicks back to widgetClick, which compares the clicked view with those
 * fields. As a result, only widgets of the most recently inflated row are matched.
 */
package com.evtanix.hxtd.view.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.mycontrols.RoundedImage.RoundedImageView;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.evtanix.hxtd.view.contact.FensiListActivity;
import com.evtanix.hxtd.view.contact.GuanZhuListActivity;
import com.evtanix.hxtd.view.post.MyCollectionPostActivity;
import com.evtanix.hxtd.view.post.MyPostActivity;
import com.evtanix.hxtd.view.post.MyReadPostActivity;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity4Adapter extends BaseAdapter {
	private View view;
	private MyInfoActivity4 myInfoActivity;
	private XListView mListView;
	private List<JSONObject> data;
	private String userId;
	public String touurl[];
	private RoundedImageView metou;
	private TextView meid, mename, meguanzhu, mefensi, mejianjie, me_nianji;
	private ImageView me_sex;
	private RelativeLayout metiezi_layout, mexiangce_layout,
			meshoucang_layout, mebrowse_layout;

	public MyInfoActivity4Adapter(MyInfoActivity4 inActivity, XListView logList) {
		myInfoActivity = inActivity;
		mListView = logList;
		// Read once at construction, so the follow and fan screens receive the id the activity
		// held when it built the adapter.
		userId = myInfoActivity.userId;
	}

	/**
	 * Hides the list while swapping the reference and notifying, then shows it again; the activity
	 * passes the same list it mutates.
	 */
	public void setData(List<JSONObject> logs) {
		mListView.setVisibility(View.GONE);
		data = logs;
		mListView.requestLayout();
		this.notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// Binds element 0 whatever the position, so every row shows the same profile; the activity
		// keeps at most one element in the list.
		final JSONObject userInfojsonObject = data.get(0);
		// No convertView reuse: each call inflates a new row and repoints the widget fields at it.
		view = myInfoActivity.getLayoutInflater().inflate(
				R.layout.my_info_activity_adapter, null);
		metou = (RoundedImageView) view.findViewById(R.id.metou);
		meid = (TextView) view.findViewById(R.id.meid);
		me_nianji = (TextView) view.findViewById(R.id.me_nianji);
		me_sex = (ImageView) view.findViewById(R.id.me_sex);
		me_sex.setVisibility(View.VISIBLE);
		mename = (TextView) view.findViewById(R.id.mename);
		meguanzhu = (TextView) view.findViewById(R.id.meguanzhu);
		mefensi = (TextView) view.findViewById(R.id.mefensi);
		mejianjie = (TextView) view.findViewById(R.id.mejianjie);
		metiezi_layout = (RelativeLayout) view
				.findViewById(R.id.metiezi_layout);
		mexiangce_layout = (RelativeLayout) view
				.findViewById(R.id.mexiangce_layout);
		meshoucang_layout = (RelativeLayout) view
				.findViewById(R.id.meshoucang_layout);
		mebrowse_layout = (RelativeLayout) view.findViewById(R.id.mebrowse_layout);
		
		// Taps go to the activity's onClick, which forwards them to widgetClick.
		metou.setOnClickListener(myInfoActivity);
		meguanzhu.setOnClickListener(myInfoActivity);
		mefensi.setOnClickListener(myInfoActivity);
		metiezi_layout.setOnClickListener(myInfoActivity);
		mexiangce_layout.setOnClickListener(myInfoActivity);
		meshoucang_layout.setOnClickListener(myInfoActivity);
		mebrowse_layout.setOnClickListener(myInfoActivity);
		try {
			// The avatar value can hold several URLs joined by ';' and only the first is loaded
			// here, e.g. "a.jpg;b.jpg" shows a.jpg.
			String touurl[] = userInfojsonObject.getString("avatar").split(";");
			ImageLoader.getInstances().displayImage(touurl[0], metou,
					new ImageLoader.OnImageLoaderListener() {
						@Override
						public void onProgressImageLoader(ImageView imageView,
								int current, int total) {

						}

						@Override
						public void onFinishedImageLoader(ImageView imageView,
								Bitmap bitmap) {
							if (bitmap != null) {
								// Clears the placeholder background once a bitmap arrives; a null
								// bitmap leaves it in place.
								metou.setBackgroundDrawable(null);
								imageView.setImageBitmap(bitmap);
							}
						}
					});

			meid.setText("ID  " + userInfojsonObject.getString("userId"));
			mename.setText(userInfojsonObject.getString("alias"));
			// An age of "-1" hides the age label; otherwise the suffix 岁 is appended, e.g. "23"
			// shows 23岁.
			if (userInfojsonObject.getString("age").equals("-1")) {
				me_nianji.setVisibility(View.GONE);
			} else {
				me_nianji.setText(userInfojsonObject.getString("age") + "岁");
			}
			// sex 1 shows the boy icon, 2 the girl icon, and any other value hides the icon.
			if (userInfojsonObject.getInt("sex") == 1) {
				me_sex.setBackgroundResource(R.drawable.boy);
			} else if (userInfojsonObject.getInt("sex") == 2) {
				me_sex.setBackgroundResource(R.drawable.girl);
			}else{
				me_sex.setVisibility(View.GONE);
			}
			meguanzhu.setText("关注   " + userInfojsonObject.getString("attentions"));
			mefensi.setText("粉丝   " + userInfojsonObject.getString("fans"));
			// A non-empty signature other than the text "null" is shown after its label; an empty
			// one gets the default line; the text "null" leaves the layout's own text.
			if (!userInfojsonObject.getString("singature").equals("")
					&& userInfojsonObject.getString("singature") != null
					&& !userInfojsonObject.getString("singature")
							.equals("null")) {
				mejianjie.setText("个性签名："
						+ userInfojsonObject.getString("singature"));
			} else if (userInfojsonObject.getString("singature").equals("")) {
				mejianjie.setText("个性签名：TA不是在写个性签名，就是在写个性签名的路上");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	public void widgetClick(View v) {
		// Follow and fan lists get the id string captured in the constructor, while the post,
		// album and favourites screens get userId from the latest profile parsed to int.
		if (v == meguanzhu) {
			Intent intent = new Intent(myInfoActivity,
					GuanZhuListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", userId);
			intent.putExtras(bundle);
			myInfoActivity.startActivity(intent);
		} else if (v == mefensi) {
			Intent intent = new Intent(myInfoActivity, FensiListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", userId);
			intent.putExtras(bundle);
			myInfoActivity.startActivity(intent);
		} else if (v == metiezi_layout) {
			Intent intent = new Intent(myInfoActivity, MyPostActivity.class);
			Bundle bundle = new Bundle();
			try {
				bundle.putInt("userid",
						Integer.parseInt(myInfoActivity.myUserInfojsonObject
								.getString("userId")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtras(bundle);
			myInfoActivity.startActivity(intent);
		} else if (v == mexiangce_layout){			
			Intent intent = new Intent(myInfoActivity,PhotoAlbumActivity.class);
			Bundle bundle = new Bundle();
			try {
				bundle.putInt("userid",
						Integer.parseInt(myInfoActivity.myUserInfojsonObject
								.getString("userId")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtras(bundle);
			myInfoActivity.startActivity(intent);
		} else if (v == meshoucang_layout){			
			Intent intent = new Intent(myInfoActivity,MyCollectionPostActivity.class);
			Bundle bundle = new Bundle();
			try {
				bundle.putInt("userid",
						Integer.parseInt(myInfoActivity.myUserInfojsonObject
								.getString("userId")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only the favourites screen receives this flag, set to true.
			bundle.putBoolean("isshouchang", true);
			intent.putExtras(bundle);
			myInfoActivity.startActivity(intent);
		} else if (v == metou) {
			Intent intent = new Intent(myInfoActivity, BigbitmapActivity.class);
			Bundle bundle = new Bundle();
			// Stays null if the avatar key is missing, and then a null array goes into the bundle.
			String localtouurl[] = null;
			try {
				localtouurl = myInfoActivity.myUserInfojsonObject.getString(
						"avatar").split(";");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The full URL list goes to the viewer with index 0 selected, matching the image shown
			// in the row.
			bundle.putStringArray("photo", localtouurl);
			bundle.putInt("photoid", 0);
			intent.putExtras(bundle);
			myInfoActivity.startActivity(intent);
		}else if (v == mebrowse_layout) {
			// The read-posts screen opens with no extras.
			Intent intent = new Intent(myInfoActivity,MyReadPostActivity.class);
			myInfoActivity.startActivity(intent);
		}
	}
}
