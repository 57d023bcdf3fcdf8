/*
 * Fills each row of a people list from the JSON objects in the inherited data list: avatar, alias,
 * sex icon, age, distance and a formatted last-login time. Tapping a row opens
 * FriendsDetailsActivity for that user's userId. Rows are recycled through a holder stored in the
 * view tag. Each field is read in its own try block, so a missing or malformed field blanks or
 * hides only its own widget. Every widget has its state set on each call, which keeps recycled
 * rows from showing a previous person's values.
 */
package com.evtanix.hxtd.found;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.mycontrols.RoundedImage.RoundedImageView;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.Tools;
import com.evtanix.hxtd.view.contact.ContactListAdpter;
import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import org.json.JSONException;

public class LocalPeopleListAdpter extends ContactListAdpter {

	public LocalPeopleListAdpter(Activity context, XListView mListView) {
		super(context, mListView);
	}

	/**
	 * Holder field shared across calls; it is reassigned at the start of every getView before any
	 * use.
	 */
	LPLAItemView lplItemView = null;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView != null){
			lplItemView = (LPLAItemView) convertView.getTag();
		}else{
			convertView = context.getLayoutInflater().inflate(R.layout.local_people_item, null);
			lplItemView = new LPLAItemView();
			lplItemView.lp_avatar = (RoundedImageView)convertView.findViewById(R.id.lp_avatar);
			lplItemView.lp_username = (TextView)convertView.findViewById(R.id.lp_username);
			lplItemView.lp_age1 = (TextView)convertView.findViewById(R.id.lp_age1);
			lplItemView.lp_sex1 = (ImageView)convertView.findViewById(R.id.lp_sex1);
			lplItemView.lp_distance = (TextView)convertView.findViewById(R.id.lp_distance);
			lplItemView.lp_lastLoginTime = (TextView)convertView.findViewById(R.id.lp_lastLoginTime);
			
			convertView.setTag(lplItemView);
	    }
		 // The listener is replaced on every call, so a recycled row opens the user now at this
		 // position.
		 convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, FriendsDetailsActivity.class);
					Bundle bundle = new Bundle();
					try {
						// userId arrives as a string and is parsed to an int; e.g. "42" becomes
						// 42.
						bundle.putInt("userId", Integer.parseInt(data.get(position).getString("userId")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		 String[] touurl = null;
			try {
				// avatar may carry several URLs separated by ';', and only the first is loaded;
				// e.g. "a.jpg;b.jpg" shows "a.jpg".
				touurl = data.get(position).getString("avatar").split(";");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// Clears the old bitmap so a recycled row shows no stale avatar while the new image
			// loads.
			lplItemView.lp_avatar.setImageBitmap(null);
			if(touurl != null){
				ImageLoader.getInstances().displayImage(touurl[0], lplItemView.lp_avatar, new ImageLoader.OnImageLoaderListener() {

					@Override
					public void onProgressImageLoader(ImageView view,
							int current, int total) {
						
					}
					
					@Override
					public void onFinishedImageLoader(ImageView view, Bitmap bitmap) {
						if(bitmap != null)
						{
							// The background is cleared only once a bitmap arrives, so a failed
							// load leaves the background in place.
							view.setBackgroundDrawable(null);
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
			
			try {
				lplItemView.lp_username.setVisibility(View.VISIBLE);
				lplItemView.lp_username.setText(data.get(position).getString("alias"));
			} catch (JSONException e) {
				lplItemView.lp_username.setVisibility(View.GONE);
				e.printStackTrace();
			}
			
			try {
				// sex 2 shows the girl icon and 1 the boy icon; any other value, or a missing
				// field, hides the icon.
				if(data.get(position).getInt("sex") == 2)//女
				{
					lplItemView.lp_sex1.setVisibility(View.VISIBLE);
					lplItemView.lp_sex1.setBackgroundResource(R.drawable.girl);
					
				}else if(data.get(position).getInt("sex") == 1)//男
				{
					lplItemView.lp_sex1.setVisibility(View.VISIBLE);
					lplItemView.lp_sex1.setBackgroundResource(R.drawable.boy);
				}else{
					lplItemView.lp_sex1.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				lplItemView.lp_sex1.setVisibility(View.GONE);
				e.printStackTrace();
			}
			
			try {
				// A negative age hides the label; otherwise the string form gets the 岁 suffix,
				// e.g. 25 shows "25岁".
				if(data.get(position).getInt("age") < 0)
				{
					lplItemView.lp_age1.setVisibility(View.GONE);
				}else{
					lplItemView.lp_age1.setVisibility(View.VISIBLE);
					lplItemView.lp_age1.setText(data.get(position).getString("age")+"岁");
				}
			} catch (JSONException e) {
				lplItemView.lp_age1.setVisibility(View.GONE);
				e.printStackTrace();
			}
			
			try {
				lplItemView.lp_distance.setText(data.get(position).getString("formatDistance"));
			} catch (JSONException e) {
				lplItemView.lp_distance.setText("");
				e.printStackTrace();
			}
			
			try {
				// A missing lastLoginTime leaves the label empty instead of keeping the recycled
				// row's text.
				lplItemView.lp_lastLoginTime.setText(Tools.friendly_time(data.get(position).getString("lastLoginTime")));
			} catch (JSONException e) {
				lplItemView.lp_lastLoginTime.setText("");
				e.printStackTrace();
			}
			
			return convertView;
	}

	/**
	 * Caches the six child views of a row, so findViewById runs only when a row is first inflated.
	 */
	static class LPLAItemView
	{
		RoundedImageView lp_avatar;
		TextView lp_username;
		TextView lp_age1;
		ImageView lp_sex1;
		TextView lp_distance;
		TextView lp_lastLoginTime;
	}
}
