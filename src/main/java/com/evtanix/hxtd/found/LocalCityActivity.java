/*
 * Lists cities fetched from the server, filters them as the user types, and opens
 * LocalsListActivity with the tapped city's cityCode. getViewdata downloads the list on a
 * background thread and posts the result back through mHandler, so the adapter and the progress
 * dialog are touched only on the UI thread. cityListData keeps the full download. hotCtiyName
 * holds the rows to show: first every city, later the filter matches. The adapter copies whichever
 * list it is given into its own.
 */
package com.evtanix.hxtd.found;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.basehttp.HttpReturnArrayList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalCityActivity extends BaseActivity {

	public RelativeLayout lc_returnBt;
	public XListView cityListView;
	public MyBaseAdapter myBaseAdapter;
	public EditText city_edittext;//城市搜索框
	public ArrayList<JSONObject>hotCtiyName=new ArrayList<JSONObject>();
	/**
	 * Stays null until a download succeeds; the text watcher reads null as "not loaded" and starts
	 * another download.
	 */
	public ArrayList<JSONObject>cityListData=null;
    public Handler mHandler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_city_layout);
		// The dialog is dismissed on both the success path and the failure path posted from
		// getViewdata.
		showProgressDialog();
		initView();
		getViewdata();
	}

	@Override
	public void initView() {
		lc_returnBt = (RelativeLayout)findViewById(R.id.lc_returnBt);
		lc_returnBt.setOnClickListener(LocalCityActivity.this);
		cityListView = (XListView)findViewById(R.id.cityListView);
		TextView headText= new TextView(this);
		headText.setPadding(dip2px(20), 0, 0, 0);
		headText.setText("热门城市");
		cityListView.addHeaderView(headText);
		myBaseAdapter=new MyBaseAdapter();
		// The adapter starts with the empty hotCtiyName, so only the header shows until the
		// download arrives.
		myBaseAdapter.setData(hotCtiyName);
		cityListView.setAdapter(myBaseAdapter);
		cityListView.setPullRefreshEnable(false);
		cityListView.setPullLoadEnable(false);
		city_edittext=(EditText)findViewById(R.id.city_edittext);
		city_edittext.addTextChangedListener(new myTextWatcher());
	}

	@Override
	public void getViewdata() {
		// 获取城市列表
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					cityListData = HttpReturnArrayList
							.getArrayList(Urldata.CITY_LIST,
									getCityList(getLoginConfig()
											.getHxidString()));

					// mHandler was created on the UI thread when the activity was constructed, so
					// runnables posted to it run there.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							hotCtiyName.addAll(cityListData);
							myBaseAdapter.setData(hotCtiyName);
							dismissProgressDialog();
						}
					});
				} catch (Exception e) {
					// 热门城市列表加载失败
					e.printStackTrace();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							dismissProgressDialog();
							showToast("热门城市列表加载失败");
						}
					});
				}
			}
		}).start();
	
	}

	@Override
	public void widgetClick(View v) {
		if(lc_returnBt==v){
			finish();
		}
	}

	class MyBaseAdapter extends BaseAdapter{
		public ArrayList<JSONObject>ctiyName=new ArrayList<JSONObject>();
		public void setData(ArrayList<JSONObject>ctiyName){
			cityListView.setVisibility(View.GONE);
			// Copies the items instead of keeping the caller's list, so when the filter later
			// clears hotCtiyName, the shown rows stay until setData is called again.
			this.ctiyName.clear();
			this.ctiyName.addAll(ctiyName);
			cityListView.requestLayout();
			this.notifyDataSetChanged();
			cityListView.setVisibility(View.VISIBLE);
		}
		@Override
		public int getCount() {
			return ctiyName.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the city object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is ignored.
			View view = getLayoutInflater().inflate(
					R.layout.city_list_item, null);
			TextView  cityNameText= (TextView)view.findViewById(R.id.cityName);
			try {
				cityNameText.setText(ctiyName.get(position).getString("city"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LocalCityActivity.this,LocalsListActivity.class);
					Bundle bundle = new Bundle();
					try {
						// If cityCode is missing, the exception is printed and LocalsListActivity
						// starts without that extra.
						bundle.putString(LocalsListActivity.cityCodeKEY, ctiyName.get(position).getString("cityCode"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return view;
		}
	}
	
	
	class myTextWatcher implements TextWatcher{

	    @Override
	    public void onTextChanged(CharSequence s, int arg1, int arg2, 
	    		int arg3) {  //按输入内容筛选城市
	    	System.out.println(s.toString()+" arg1:"+arg1+" arg2:"+arg2+
	    			" arg3:"+arg3);
	    	// arg1 is the start and arg3 the inserted count, so the sum is 0 only when a change
	    	// starts at index 0 and inserts nothing; e.g. deleting the single character of "a"
	    	// gives start 0, count 0. The full list is then restored.
	    	if((arg1+arg3)==0){
		    	System.out.println("执行1");
	    		if(cityListData!=null){
	    			myBaseAdapter.setData(cityListData);
	    		}else {
	    			getViewdata();
				}
	    	}else {
	    		// The filter rebuilds hotCtiyName from cityListData on every change; while
	    		// cityListData is null, the loop body never runs.
	    		hotCtiyName.clear();
		    	System.out.println("执行2");
		    	for(int i=0;cityListData!=null&&i<cityListData.size();i++){
				       System.out.println("执行3");
		    		try {
					       System.out.println("执行4");
						 String cityname=cityListData.get(i).getString("city");
					     String inputText=s.toString();
						// Each city is added at most once, by the first tier that matches. The
						// tiers are: an exact name; input of two or more characters whose first
						// two characters both occur anywhere in the name; or a name containing the
						// first character. E.g. input "ab" matches city "bca" in the second tier,
						// and characters after the second are ignored except in the exact test.
						if(cityListData.get(i).getString("city").equals(s.toString())){
					       System.out.println("执行7");
							hotCtiyName.add(cityListData.get(i));
							myBaseAdapter.setData(hotCtiyName);
						}else if(inputText.length()>=2&&
								cityname.contains(inputText.charAt(0)+"")&&cityname.contains(inputText.charAt(1)+"")){
							 System.out.println("执行6");
							hotCtiyName.add(cityListData.get(i));
							myBaseAdapter.setData(hotCtiyName);
						}else if(cityname.contains(inputText.charAt(0)+"")){
							 System.out.println("执行5");
								hotCtiyName.add(cityListData.get(i));
								myBaseAdapter.setData(hotCtiyName);
						}else {
						       System.out.println("执行8");
							// Cities that do not match still refresh the adapter, so rows from the
							// previous text are replaced by the current matches.
							myBaseAdapter.setData(hotCtiyName);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					       System.out.println("执行7");
					}
		    	}	
	    	}

	    }

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
		 System.out.println("++"+s.toString()+" arg1:"+arg1+" arg2:"+arg2+
	            		" arg3:"+arg3);
		}

		@Override
		 public void afterTextChanged(Editable s) {
	            System.out.println(s.toString());	
		}
	}
	
	/**
	 * Produces {"authcode": …, "content": {"userId": hxid}} through
	 * Urldata.getParameterJSONObject.
	 */
	public JSONObject getCityList(String hxid){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", hxid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Urldata.getParameterJSONObject(jsonObject);
	}
}
