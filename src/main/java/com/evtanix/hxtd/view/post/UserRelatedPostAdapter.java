/*
 * Adds a delete button to each post row, which removes the post from the user's own list on the
 * server. getView builds or reuses the row holder, wires the button to showtishi, then lets
 * PostMyAdapter fill the rest of the row. Confirming the dialog calls shangchutie, which picks one
 * of two requests by isshouchang. It either cancels a favourite through Urldata.collection_post
 * with createJSONObject, or deletes a trip post through Urldata.SHANCHU_TIEZI with
 * createJSONObject2. The request runs on a new thread, and each outcome is reported through
 * mHandler, where a success also drops the entry from the activity's PostsDatalist.
 */
package com.evtanix.hxtd.view.post;

import com.evtanix.hxtd.data.Urldata;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.mycontrols.RoundedImage.RoundedImageView;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子列表adapter，可删除拼游或取消收藏(0701.json接口)
 */
public class UserRelatedPostAdapter extends PostMyAdapter {

	private MyPostActivity context;
	/**
	 * When true, each newly inflated row shows its delete button; the flag is only read when a row
	 * is first inflated.
	 */
	private boolean isShowshanchu = false;
	/**
	 * Chooses the request shangchutie sends: true cancels a favourite, false deletes the trip
	 * post.
	 */
	private boolean isshouchang;

	/**
	 * Both flags are fixed for the adapter's life; the activity is kept as MyPostActivity because
	 * shangchutie reads its userId and PostsDatalist.
	 */
	public UserRelatedPostAdapter(MyPostActivity context, XListView mListView,
			Handler mHandler, int bitmapwidth, boolean isShowshanchu,
			boolean isshouchang) {
		super(context, mListView, mHandler, bitmapwidth);
		this.isShowshanchu = isShowshanchu;
		this.isshouchang = isshouchang;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reused rows already carry their holder in the tag, so the findViewById lookups below run
		// once per inflated row.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = (LinearLayout) context.getLayoutInflater().inflate(
					R.layout.pager_item, null);
			holder = new ViewHolder();
			holder.Head_Portrait_Imageview = (RoundedImageView) convertView
					.findViewById(R.id.Head_Portrait_Imageview);
			holder.username = ((TextView) convertView
					.findViewById(R.id.user_name));// 用户名
			holder.age = ((TextView) convertView.findViewById(R.id.age));// 年龄
			holder.post_sex = ((ImageView) convertView
					.findViewById(R.id.post_sex));// 性别
			holder.post_time = ((TextView) convertView
					.findViewById(R.id.post_time));// 发帖时间
			holder.post_place = ((TextView) convertView
					.findViewById(R.id.post_place));// 地点

			holder.trip_text = ((TextView) convertView
					.findViewById(R.id.trip_text));// 标题
			holder.trip_date_text = ((TextView) convertView
					.findViewById(R.id.trip_date_text));// 行程

			holder.comments_bt = ((RelativeLayout) convertView
					.findViewById(R.id.comments_bt));// 跟帖按钮父控件
			holder.num_text1 = ((TextView) convertView
					.findViewById(R.id.num_text1));// 跟帖数目
			holder.chat_bt = ((RelativeLayout) convertView
					.findViewById(R.id.chat_bt));// 聊一聊按钮父控件
			holder.want_go_bt = ((RelativeLayout) convertView
					.findViewById(R.id.want_go_bt));// 想去的人按钮父控件
			holder.num_text3 = ((TextView) convertView
					.findViewById(R.id.num_text3));// 想去的人数目

			holder.gridview_layout = (RelativeLayout) convertView
					.findViewById(R.id.gridview_layout);
			holder.delete_post_bt = (Button) convertView
					.findViewById(R.id.delete_post_bt);
			// Visibility is only switched on here, at first inflation; a reused row keeps the
			// visibility it already had.
			if (isShowshanchu) {
				holder.delete_post_bt.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		}
		// The listener is set again on every call, reused rows included, so the captured position
		// matches the row now shown.
		holder.delete_post_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showtishi("是否删除", data.get(position).getPtId(), position);

			}
		});
		// super.getView runs after holder is assigned; its return value is dropped and convertView
		// is returned.
		super.getView(position, convertView, parent);
		return convertView;
	}

	/**
	 * 删除通知
	 */
	public void showtishi(String text, final int ptid, final int position) {
		// Builds a two-button prompt in a cancellable Dialog; cancelling, tapping outside or
		// pressing back dismisses it without sending anything.
		final View view = context.getLayoutInflater().inflate(
				R.layout.prompt_box_two_bt, null);
		final Dialog alertDialog = new Dialog(context, R.style.MyDialog);
		alertDialog.setContentView(view);
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();

		TextView tishiwenzi = (TextView) view.findViewById(R.id.tishi2wenzi);
		tishiwenzi.setText("" + text);

		Button tishi2queding = (Button) view.findViewById(R.id.tishi2queding);
		tishi2queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// shangchutie only starts a thread and returns, so the dialog closes without
				// waiting for the network.
				shangchutie(ptid, position);
				alertDialog.dismiss();
			}
		});
		Button tishi2quxiao = (Button) view.findViewById(R.id.tishi2quxiao);
		tishi2quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * positionId is the list index captured when the button was clicked; on success that index is
	 * removed from PostsDatalist and message 0 is sent to mHandler.
	 */
	public void shangchutie(final int ptid, final int positionId) {
		if (isshouchang) {
			new Thread(new Runnable() {
				public void run() {
					try {
						JSONObject responsedata = HttpRequestData.RequestData(
								Urldata.collection_post,
								createJSONObject(ptid));
						// Only REQUEST_RESULTS equal to 0 counts as success; any other code, or an
						// exception such as a missing key or a failed request, ends in the same
						// failure toast.
						if (responsedata.getInt("REQUEST_RESULTS") == 0) {
							// Toast and list changes are posted to mHandler because this code runs
							// on the worker thread.
							mHandler.post(new Runnable() {
								public void run() {
									Toast.makeText(context, "删除收藏成功", Toast.LENGTH_SHORT).show();
									context.PostsDatalist.remove(positionId);
									mHandler.sendEmptyMessage(0);
								}
							});

						} else {
							mHandler.post(new Runnable() {
								public void run() {
									Toast.makeText(context,
											"删除收藏失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						mHandler.post(new Runnable() {
							public void run() {
								Toast.makeText(context, "删除收藏失败", Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}
				}
			}).start();

		} else {
			// Same flow as the favourite branch, with the trip-post delete URL, the
			// createJSONObject2 body and its own toast texts.
			new Thread(new Runnable() {
				public void run() {
					try {
						JSONObject responsedata = HttpRequestData.RequestData(
								Urldata.SHANCHU_TIEZI,
								createJSONObject2(ptid));
						if (responsedata.getInt("REQUEST_RESULTS") == 0) {
							mHandler.post(new Runnable() {
								public void run() {
									Toast.makeText(context, "删除拼游成功", Toast.LENGTH_SHORT).show();
									context.PostsDatalist.remove(positionId);
									mHandler.sendEmptyMessage(0);
								}
							});

						} else {
							mHandler.post(new Runnable() {
								public void run() {
									Toast.makeText(context,
											"删除拼游失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						mHandler.post(new Runnable() {
							public void run() {
								Toast.makeText(context, "删除拼游失败", Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	// 收藏取消
	public JSONObject createJSONObject(int ptId) {
		// Builds an envelope of authcode plus content; for ptId 42 the content holds ptId 42, the
		// activity's userId and status 0. A JSONException is only printed, so a partly filled
		// object can be returned.
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		try {
			jsonObject.put("ptId", ptId);
			jsonObject.put("userId", context.userId);
			jsonObject.put("status", 0);
			jsonObject1.put("authcode", "YOUR_AUTHCODE");
			jsonObject1.put("content", jsonObject);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		return jsonObject1;

	}

	// 拼游删除
	public JSONObject createJSONObject2(int ptId) {
		// Same envelope as createJSONObject, but content holds only ptId, with no userId or
		// status.
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		try {
			jsonObject.put("ptId", ptId);
			jsonObject1.put("authcode", "YOUR_AUTHCODE");
			jsonObject1.put("content", jsonObject);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		return jsonObject1;

	}
}
