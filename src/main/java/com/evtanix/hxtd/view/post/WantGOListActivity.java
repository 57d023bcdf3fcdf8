/*
 * Shows the users who marked a post as wanted, in a pull-to-refresh list fed page by page from
 * Urldata.getWantGoUrl. onCreate reads the post id from the intent, builds the list and adapter in
 * initView and loads the first page with getViewdata, which onRefresh reuses. onLoadMore sends the
 * last loaded id as maxId and appends the reply. Each request runs on a new thread and hands its
 * results to mHandler, which updates list, cursors and spinner on the main thread before onLoad
 * stops both indicators.
 */
package com.evtanix.hxtd.view.post;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.basehttp.HttpReturnArrayList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目名称：hxtd 类描述：想去的人列表
 * 
 */
public class WantGOListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	public TextView viewTitle;
	public XListView mListView;
	public WantGoListAdapter wantGoListAdapter;
	public ArrayList<JSONObject> wantGoArrayList;

	/**
	 * Cursors taken from the loaded items: sinceId is the first item's id and maxId the last
	 * one's; only maxId is ever sent, by onLoadMore.
	 */
	public int maxId = 0;
	public int sinceId = 0;
	/**
	 * Page size sent with every request; getViewdata's check against a literal 10 matches it.
	 */
	public int offset = 10;

	public int ptId;

	/**
	 * Created with the activity on the main thread, so posted runnables run there.
	 */
	public Handler mHandler = new Handler();
	public ImageView return_bt;
	private ProgressBar t_PBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pullrefresh_listview);
		viewTitle = (TextView) findViewById(R.id.pullrefresh_listview_title_name);
		viewTitle.setText("想去的人");

		// Defaults to 0 when the intent carries no ptId extra.
		ptId = getIntent().getIntExtra("ptId", 0);
		initView();
		getViewdata();
	}

	@Override
	public void onPause() {
		// The list is hidden while paused; onResume shows it again and re-registers this activity
		// as its listener.
		mListView.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	public void onResume() {
		mListView.setVisibility(View.VISIBLE);
		mListView.setXListViewListener(WantGOListActivity.this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void initView() {
		return_bt = (ImageView) findViewById(R.id.pullrefresh_listview_return_bt);
		return_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (XListView) findViewById(R.id.tieziListView);
		// Load-more stays off until a first page of at least 10 items arrives.
		mListView.setPullLoadEnable(false);
		mListView.setPadding(0, 0, 0, 0);
		mListView.setDividerHeight(1);
		wantGoArrayList = new ArrayList<JSONObject>();
		wantGoListAdapter = new WantGoListAdapter(this, mListView);
		wantGoListAdapter.setData(wantGoArrayList);
		mListView.setAdapter(wantGoListAdapter);
		mListView.setXListViewListener(this);

		t_PBar = (ProgressBar) findViewById(R.id.t_PBar);
	}

	@Override
	public void getViewdata() {
		new Thread(new Runnable() {

			public void run() {
				try {
					final ArrayList<JSONObject> dataList = HttpReturnArrayList
							.getArrayList(Urldata.getWantGoUrl,
									wantGoListJSONObject(ptId, 0, 0, offset));
					// An empty reply, like an exception, only hides the spinner and stops the
					// indicators, leaving the current list untouched.
					if (dataList.size() > 0) {
						mHandler.post(new Runnable() {

							public void run() {
								t_PBar.setVisibility(View.GONE);
								wantGoArrayList.clear();
								wantGoArrayList.addAll(dataList);
								wantGoListAdapter.setData(wantGoArrayList);
								try {
									// For a page whose ids run 30 down to 21, sinceId becomes 30
									// and maxId 21, so the next onLoadMore sends maxId 21.
									sinceId = dataList.get(0).getInt("id");
									maxId = dataList.get(dataList.size() - 1)
											.getInt("id");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Fewer than 10 items means the first page held everything, so
								// load-more keeps its current state.
								if (wantGoArrayList.size() >= 10) {
									mListView.setPullLoadEnable(true);
								}
								onLoad("");
							}
						});
					} else {
						mHandler.post(new Runnable() {
							public void run() {
								t_PBar.setVisibility(View.GONE);
								onLoad("");
							}
						});
					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						public void run() {
							t_PBar.setVisibility(View.GONE);
							onLoad("");
						}
					});
				}
			}
		}).start();

	}

	@Override
	public void onRefresh() {
		getViewdata();
	}

	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			public void run() {
				try {
					final ArrayList<JSONObject> dataList = HttpReturnArrayList
							.getArrayList(Urldata.getWantGoUrl,
									wantGoListJSONObject(ptId, maxId, 0, offset));
					if (dataList.size() > 0) {
						mHandler.post(new Runnable() {
							public void run() {
								// Appends instead of replacing; the cursors are then recomputed
								// over the whole merged list, so maxId becomes the id of its new
								// last item.
								wantGoArrayList.addAll(dataList);
								wantGoListAdapter.setData(wantGoArrayList);
								try {
									sinceId = wantGoArrayList.get(0).getInt(
											"id");
									maxId = wantGoArrayList.get(
											wantGoArrayList.size() - 1).getInt(
											"id");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								onLoad("");
							}
						});
					} else {
						// An empty page and a failed request show the same "no more" toast.
						mHandler.post(new Runnable() {
							public void run() {
								showToast("没有更多了");
								onLoad("");
							}
						});

					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						public void run() {
							showToast("没有更多了");
							onLoad("");
						}
					});
				}
			}
		}).start();

	}

	/**
	 * refreshTime is shown as given; every caller passes an empty string.
	 */
	private void onLoad(String refreshTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(refreshTime);
	}

	/**
	 * 
	 * 类描述：获取想去的人列表的请求 JSONObject
	 * 
	 * @return：由 ptId、maxId、sinceId、offset 经 Urldata 包装后的 JSONObject
	 */

	public JSONObject wantGoListJSONObject(int ptid, int maxId, int sinceId,
			int offset) {

		// If a put throws, the wrapping call is skipped and the unwrapped object is returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ptId", ptid);
			jsonObject.put("maxId", maxId);
			jsonObject.put("sinceId", sinceId);
			jsonObject.put("offset", offset);
			jsonObject = Urldata.getParameterJSONObject(jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
