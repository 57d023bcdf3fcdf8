/*
 * Builds the rows of a post-details list: row 0 shows the post itself, row 1 lists who wants to
 * go, and each later row shows one comment taken from a list of JSON objects. Post data and the
 * want-go array are read from fields of the owning PostDetailsActivity each time a row is built,
 * while comments arrive through setData. Every getView call inflates a fresh row. Taps on rows and
 * avatars start other activities and pass ids in a Bundle.
 */
package com.evtanix.hxtd.view.post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.mycontrols.MyGridView;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.Tools;
import com.evtanix.hxtd.tools.printlog.PrintLog;
import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailsAdapter extends BaseAdapter{
	/**
	 * Comment objects backing rows 2 and up; row position equals list index plus 2.
	 */
	ArrayList<JSONObject> dataArrayList = new ArrayList<JSONObject>();
	
	PostDetailsActivity postDetailsActivity;
	XListView mListView;
	PostMyAdapter.ViewHolder holder = null;
	
	/**
	 * Copies the entries into the adapter's own list, so later add or remove calls on the caller's
	 * list do not change the rows. The list view is hidden while the contents are swapped and a
	 * relayout is requested, then shown again after notifyDataSetChanged.
	 */
	public void setData(final ArrayList<JSONObject> dataList) {

		mListView.setVisibility(View.GONE);
		dataArrayList.clear();	
		dataArrayList.addAll(dataList);
		mListView.requestLayout();
		notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);
	}
	
	
	public PostDetailsAdapter (PostDetailsActivity postDetailsActivity,XListView mListView) {
		this.postDetailsActivity = postDetailsActivity;
		this.mListView = mListView;
	}

	@Override
	public int getCount() {
		// The two fixed rows are always counted, so an empty comment list still gives a count of
		// 2.
		return dataArrayList.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the JSON object for that row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new row view.
		View view = null;
		switch (position) {
		case 0:	//头像、帖子内容
			view = showContentView();
			break;
		case 1: //想去的人
			view = showWantGoList();
			break;
		default:
			// Shifts past the two fixed rows; for example, position 5 reads comment index 3.
			view = showCommentsList(dataArrayList.get(position -2));
			break;
		}
		return view;
	}
	
	//评论列表
	public View showCommentsList (final JSONObject jsonObject) {
		// Expects the keys avatar, alias, userId, comment and createTimeStamp. A missing key
		// throws JSONException, which is caught and printed, and the fields after it stay unset.
		LinearLayout linearLayout = (LinearLayout) postDetailsActivity.getLayoutInflater().inflate(R.layout.post_details_comments_item, null);
		ImageView pl_tou = (ImageView) linearLayout.findViewById(R.id.pl_tou);
		TextView pl_username =(TextView) linearLayout.findViewById(R.id.pl_username);
		TextView pl_userid =(TextView) linearLayout.findViewById(R.id.pl_userid);
		pl_userid.setVisibility(View.GONE);
		TextView pl_id =(TextView) linearLayout.findViewById(R.id.pl_id);
		TextView pl_content =(TextView) linearLayout.findViewById(R.id.pl_content);
		TextView pl_time =(TextView) linearLayout.findViewById(R.id.pl_time);
		TextView pl_hf =(TextView) linearLayout.findViewById(R.id.pl_hf);
		try {
			
			String touurl = jsonObject.getString("avatar");
			// The avatar may hold several URLs joined by ';', and only the first is loaded;
			// "a.jpg;b.jpg" gives "a.jpg".
			String[] str = touurl.split(";");
			ImageLoader.getInstances().displayImage(str[0], pl_tou, new ImageLoader.OnImageLoaderListener() {
				
				@Override
				public void onProgressImageLoader(ImageView imageView, int current,
						int total) {
				}
				
				@SuppressWarnings("deprecation")
				@Override
				public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
					// A null bitmap leaves the placeholder background in place.
					if (bitmap != null) {
						imageView.setBackgroundDrawable(null);
						imageView.setImageBitmap(bitmap);
					} 
				}
			});
			pl_username.setText(jsonObject.getString("alias"));
			pl_userid.setText(jsonObject.getString("userId"));
			pl_id.setVisibility(View.GONE);
			String comment = jsonObject.getString("comment");
			// Splits on ':' to find a prefix. "Tom:hi" gives two parts, so the reply label stays
			// visible and the full text is shown with "Tom" colored. "hi" gives one part, so the
			// label is hidden. "hi:" also gives one part, because split drops trailing empty
			// strings.
			String[] commentParts=comment.split(":");
			if (commentParts.length>=2) {
				SpannableString msp = new SpannableString(comment);
				// The color runs from index 0 up to, but not including, the first ':'.
				msp.setSpan(new ForegroundColorSpan(0xFF104E8B), 0, commentParts[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			pl_content.setText(msp);  //评论内容
			} else {
				pl_hf.setVisibility(View.GONE);
				pl_content.setText(commentParts[0]);
			}
			// The timestamp string is turned into display text by Tools.friendly_time.
			pl_time.setText(Tools.friendly_time(jsonObject.getString("createTimeStamp")));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Tapping the row opens CommentsActivity with the post id, the commenter's alias under
		// "hfUserId", and the comment id as a string. If a key is missing, the exception is caught
		// and the activity still starts without that extra.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(postDetailsActivity,CommentsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ptId", postDetailsActivity.ptid);
				
				try {
					bundle.putString("hfUserId", jsonObject.getString("alias"));
					bundle.putString("commentsId", jsonObject.getInt("id")+"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtras(bundle);
				postDetailsActivity.startActivity(intent);
			}
		});

		// Tapping the avatar opens FriendsDetailsActivity with the commenter's userId as an int.
		pl_tou.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(postDetailsActivity, FriendsDetailsActivity.class);
				Bundle bundle = new Bundle();
				try {
					bundle.putInt("userId", jsonObject.getInt("userId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtras(bundle);
				postDetailsActivity.startActivity(intent);
			}
		});
		return linearLayout;
	}
	
	//等想去
	public View showWantGoList () {
		View view = postDetailsActivity.getLayoutInflater().inflate(R.layout.post_details_wantgo, null);
		RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.wantgo_layout);
		// A null or empty array hides the want-go layout, and no click listener is attached to the
		// row.
		if (postDetailsActivity.wantgojsonArray==null || postDetailsActivity.wantgojsonArray.length()<=0){
			layout.setVisibility(View.GONE);
		} else {
			TextView pd_wantgo =(TextView) view.findViewById(R.id.pd_wantgo);
			String str = "";
			JSONArray jsonArray = postDetailsActivity.wantgojsonArray;
			// Joins aliases with '、' and adds no separator after the last, so ["A","B"] gives
			// "A、B". An entry that throws is skipped.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					if (i<jsonArray.length()-1) {
						str += jsonArray.getJSONObject(i).getString("alias")+"、";
					} else {
						str += jsonArray.getJSONObject(i).getString("alias");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The suffix is two spaces plus three characters. The span below ends at length minus
			// 3, so it colors the names and the two spaces. For "A、B  等想去" (length 8), indices 0
			// to 5 are colored.
			str +="  等想去";
			SpannableString msp = new SpannableString(str);
			msp.setSpan(new ForegroundColorSpan(0xFF104E8B), 0, str.length()-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
			pd_wantgo.setText(msp);

			// Tapping the row opens WantGOListActivity with the post id.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(postDetailsActivity, WantGOListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ptId", postDetailsActivity.ptid);
					intent.putExtras(bundle);
					postDetailsActivity.startActivity(intent);
				}
			});
		}
		return view;
	} 
	
	/**
	 * 帖子详情内容
	 */ 
	public View showContentView() {
		View view = postDetailsActivity.getLayoutInflater().inflate(R.layout.post_details_content, null);
		ImageView poset_de_Head_Portrait_Imageview =(ImageView)view.findViewById(R.id.poset_de_Head_Portrait_Imageview); 
		TextView pd_user_name =(TextView)view.findViewById(R.id.pd_user_name);
		TextView pd_age =(TextView)view.findViewById(R.id.pd_age);
		TextView pd_time =(TextView)view.findViewById(R.id.pd_time);
		TextView pd_place =(TextView)view.findViewById(R.id.pd_place);
		final TextView pd_content =(TextView)view.findViewById(R.id.pd_content);
		final TextView trip_text =(TextView)view.findViewById(R.id.trip_text);
		final TextView trip_date_text =(TextView)view.findViewById(R.id.trip_date_text);
		final TextView yusuan_text =(TextView)view.findViewById(R.id.yusuan_text);
		ImageView pd_sex =(ImageView)view.findViewById(R.id.pd_sex);
		RelativeLayout pd_bitmap_layout = (RelativeLayout)view.findViewById(R.id.pd_bitmap_layout);

		// With no post data the row is hidden but still returned, so row 0 stays in the list.
		if (postDetailsActivity.postsDatas==null) {
			view.setVisibility(View.GONE);
		} else {
			String touurl = postDetailsActivity.postsDatas.getAvatar();
			String[] str = touurl.split(";");
			// If displayImage throws, the exception and the first avatar URL are logged and the
			// default image stays.
			try {

				ImageLoader.getInstances().displayImage(str[0], poset_de_Head_Portrait_Imageview, new ImageLoader.OnImageLoaderListener() {
					
					@Override
					public void onProgressImageLoader(ImageView imageView, int currentSize,
							int totalSize) {
						
					}			
					@SuppressWarnings("deprecation")
					@Override
					public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
						if (bitmap != null) {
							imageView.setBackgroundDrawable(null);
							imageView.setImageBitmap(bitmap);
						} 
					}
				});
			} catch (Exception e) {
				PrintLog.printLog("帖子详情头像异常"+e);
				PrintLog.printLog("帖子详情头像异常2"+str[0]);
				if (poset_de_Head_Portrait_Imageview!=null) {
					PrintLog.printLog("帖子详情头像异常3"+str[0]);
				}
			}
			
			// The listener reads postsDatas at tap time, not when the row was built.
			poset_de_Head_Portrait_Imageview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(postDetailsActivity, FriendsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("userId", postDetailsActivity.postsDatas.getUserId());
					intent.putExtras(bundle);
					postDetailsActivity.startActivity(intent);
				}
			});
			
			pd_user_name.setText(postDetailsActivity.postsDatas.getAlias());
			// An age of -1 hides the age text.
			if (postDetailsActivity.postsDatas.getAge()==-1) {
				pd_age.setVisibility(View.GONE);
			} else {
				pd_age.setText(postDetailsActivity.postsDatas.getAge()+"岁");
			}
	
			// 2 shows the girl icon, 1 shows the boy icon, and any other value hides the icon.
			if (postDetailsActivity.postsDatas.getSex()==2) {
				pd_sex.setBackgroundResource(R.drawable.girl);
			} else if (postDetailsActivity.postsDatas.getSex()==1) {
				pd_sex.setBackgroundResource(R.drawable.boy);
			} else {
				pd_sex.setVisibility(View.GONE);
			}
			
			pd_time.setText(Tools.friendly_time(postDetailsActivity.postsDatas.getCreateTimeStamp()));
			pd_place.setText(postDetailsActivity.postsDatas.getCoordinate());
			trip_text.setText(postDetailsActivity.postsDatas.getFrom()+"-"+postDetailsActivity.postsDatas.getTo());
			String timekebian = "";
			// A variabled value of 1 appends the adjustable-time note.
			if (postDetailsActivity.postsDatas.getVariabled()==1) {
				timekebian = "(时间可调)";
			}
			String StartDate = postDetailsActivity.postsDatas.getStartDate();
			String EndDate = postDetailsActivity.postsDatas.getEndDate();
			// Example: start "5-1", end "5-3" with the note gives "5-1 至 5-3  (时间可调)".
			trip_date_text.setText(StartDate+" 至 "+EndDate+"  "+timekebian);
			pd_content.setText(postDetailsActivity.postsDatas.getContent());
			yusuan_text.setText(postDetailsActivity.postsDatas.getBudget());

			MyGridView zhaopian_gridview = (MyGridView) view.findViewById(R.id.zhaopian_gridview);

			// The photo grid uses three columns.
			zhaopian_gridview.setNumColumns(3);
			zhaopian_gridview.setHorizontalSpacing(2);
			zhaopian_gridview.setVerticalSpacing(10);
			// Thumbnail URLs are ';'-separated. An empty string splits to [""], so a blank first
			// element means no photos, and the photo layout then keeps its inflated visibility.
			String[] SmallBimapUrl = postDetailsActivity.postsDatas.getSmallPic().split(";");
			
			if (!"".equals(SmallBimapUrl[0])) {
				pd_bitmap_layout.setVisibility(View.VISIBLE);
				// A new PostDetailsBitmapAdapter is built for each content row, holding the split
				// URL array.
				PostDetailsBitmapAdapter myAdapter = new PostDetailsBitmapAdapter (postDetailsActivity);
				myAdapter.setData(SmallBimapUrl);
				zhaopian_gridview.setAdapter(myAdapter);
			}
			
			// Each long-press handler hands its own text view to showCopy. It returns false, so
			// the event is not consumed and default long-click handling may still run.
			trip_text.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					postDetailsActivity.showCopy(v,trip_text);
					return false;
				}
			});
			
			trip_date_text.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					postDetailsActivity.showCopy(v,trip_date_text);
					return false;
				}
			});
			
			yusuan_text.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					postDetailsActivity.showCopy(v,yusuan_text);
					return false;
				}
			});
			
			pd_content.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					postDetailsActivity.showCopy(v,pd_content);
					// After showCopy, the content view's background is set to transparent.
					pd_content.setBackgroundColor(Color.TRANSPARENT);
					return false;
				}
			});
		}
		return view;
	}
}
