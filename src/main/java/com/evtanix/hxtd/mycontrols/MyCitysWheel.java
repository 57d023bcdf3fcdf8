/*
 * A full-screen popup with three linked wheels for province, city and district, loaded from the
 * city.json asset, which passes the chosen place to a callback. The constructor parses the asset
 * into a province array and two name-keyed maps. It then wires listeners so that changing a wheel
 * resets the wheels below it to their first entry and rebuilds their adapters through updateCitys
 * and updateAreas. Those two methods keep cityValue, the space-separated selection, in step and
 * show it in mCity_value. The confirm button dismisses and hands cityValue to btCallBack.
 */
package com.evtanix.hxtd.mycontrols;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.mycontrols.wheel.OnWheelChangedListener;
import com.evtanix.hxtd.mycontrols.wheel.OnWheelScrollListener;
import com.evtanix.hxtd.mycontrols.wheel.WheelView;
import com.evtanix.hxtd.mycontrols.wheel.adapters.ArrayWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ViewConstructor", "ShowToast" })
public class MyCitysWheel extends PopupWindow {
	private WheelView mProvince;
	private WheelView mCity;
	private WheelView mArea;
	/** 所有省*/
	private String mProvinceDatas[];
	/** key - 省 value - 城市*/
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** key - 城市 values - 地区*/
	private Map<String, String[]> mmAreaDatasMap = new HashMap<String, String[]>();
	/** 当前省的名称*/
	private String mCurrentProviceName;
	/** 当前市的名称*/
	private String mCurrentCityName;
	/** 当前区的名称 */
	private String mCurrentAreaName = "";
	Activity context;
	Dialog alertDialog;
	private JSONObject mJsonObj;
	private Button showChoose;
	public BtCallBack btCallBack = null;

	public void setBtCallBack(BtCallBack btCallBack) {
		this.btCallBack = btCallBack;
	}

	public MyCitysWheel(Activity context) {
		super(context);
		this.context = context;
		View viewcities = context.getLayoutInflater().inflate(
				R.layout.choose_citys, null);
		// 0x88000000 is black at about half alpha, dimming whatever lies behind the popup.
		ColorDrawable dw = new ColorDrawable(0x88000000);
		this.setBackgroundDrawable(dw);
		setContentView(viewcities);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setClippingEnabled(true);
		setOutsideTouchable(true);
		// initJsonData must run before initDatas, which reads mJsonObj, and both must finish
		// before mProvinceDatas[0] is used below.
		initJsonData();
		initDatas();
		// mCity_value has to be found before updateAreas runs, because that method writes the
		// selection text into it.
		mCity_value = (TextView) viewcities.findViewById(R.id.mcity_value);
		mProvince = (WheelView) viewcities.findViewById(R.id.id_province);
		mProvince.setVisibleItems(5);
		ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(
				context, mProvinceDatas);
		mProvince.setViewAdapter(adapter1);
		mCity = (WheelView) viewcities.findViewById(R.id.id_city);
		mCity.setVisibleItems(5);
		mCity.setCurrentItem(0);
		mArea = (WheelView) viewcities.findViewById(R.id.id_area);
		mArea.setVisibleItems(5);
		mArea.setCurrentItem(0);
		// Starts on the first province; an empty citylist would make this index throw.
		mCurrentProviceName = mProvinceDatas[0];
		cityValue = mCurrentProviceName;
		// updateCitys must come before updateAreas, because updateAreas reads the city wheel's
		// index against the current province's city array.
		updateCitys();
		updateAreas();
		// Changing the province resets city and district to their first entries and rebuilds both
		// lower wheels.
		mProvince.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
					mCurrentProviceName = mProvinceDatas[newValue];
					mProvince.setCurrentItem(newValue);
					mCity.setCurrentItem(0);
					mArea.setCurrentItem(0);
					updateCitys();
					updateAreas();
			}
		});
		mProvince.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				// When scrolling ends, the province is re-read from the wheel's final index and
				// the same reset is repeated.
				mCurrentProviceName = mProvinceDatas[mProvince.getCurrentItem()];
				mCity.setCurrentItem(0);
				mArea.setCurrentItem(0);
				updateCitys();
				updateAreas();
			}
		});
		mCity.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mCity.setCurrentItem(newValue);
				mArea.setCurrentItem(0);
				updateAreas();
			}
		});
		mCity.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				mArea.setCurrentItem(0);
				updateAreas();
			}
		});
		// When districts are known, the text becomes "province city district"; picking P, C and A
		// gives "P C A". Without districts, cityValue keeps its last value and only the district
		// name is cleared.
		mArea.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mArea.setCurrentItem(newValue);
				String[] mAreaStr = mmAreaDatasMap.get(mCurrentCityName);
				if (mAreaStr != null) {
					mCurrentAreaName = mAreaStr[mArea.getCurrentItem()];
					cityValue = mCurrentProviceName + " " + mCurrentCityName
							+ " " + mCurrentAreaName;
				} else {
					mCurrentAreaName = "";
				}
				mCity_value.setText(cityValue);
			}
		});
		mArea.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				String[] mAreaStr = mmAreaDatasMap.get(mCurrentCityName);
				if (mAreaStr != null) {
					mCurrentAreaName = mAreaStr[mArea.getCurrentItem()];
					cityValue = mCurrentProviceName + " " + mCurrentCityName
							+ " " + mCurrentAreaName;
				} else {
					mCurrentAreaName = "";
				}
				mCity_value.setText(cityValue);
			}
		});
		showChoose = (Button) viewcities.findViewById(R.id.showChoose);
		showChoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (btCallBack != null) {
					btCallBack.onClickBt(cityValue);
				}
			}
		});
		// A tap that reaches the root view dismisses the popup without calling btCallBack.
		viewcities.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	public String cityValue;
	public TextView mCity_value;
	private boolean scrolling = false;

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCitys() {
		String cities[] = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		} else {
			// A found province sets cityValue to the province and its first city, as in "P C1";
			// otherwise the city wheel shows a single empty entry.
			cityValue = mCurrentProviceName + " " + cities[0];
		}
		ArrayWheelAdapter<String> adapterC = new ArrayWheelAdapter<String>(
				context, cities);
		mCity.setViewAdapter(adapterC);
	}
	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// Takes the city at the city wheel's current index within the current province's array.
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[mCity
				.getCurrentItem()];
		// A null or empty city name leaves cityValue as the earlier step set it.
		if(mCurrentCityName!=null && !"".equals(mCurrentCityName)){
			cityValue = mCurrentProviceName + " " + mCurrentCityName;
		}
		String areas[] = mmAreaDatasMap.get(mCurrentCityName);
		// A city with no district list shows one empty entry and clears the district name.
		// Otherwise the first district is chosen and appended, as in "P C A1".
		if (areas == null) {
			areas = new String[] { "" };
			mCurrentAreaName = "";
		} else {
			mCurrentAreaName = areas[0];
			cityValue = mCurrentProviceName + " " + mCurrentCityName + " "
					+ mCurrentAreaName;
		}
		mCity_value.setText(cityValue);
		ArrayWheelAdapter<String> adapterA = new ArrayWheelAdapter<String>(
				context, areas);
		mArea.setViewAdapter(adapterA);
	}

	/**
	 * 解析整个Json对象，完成省市县数据的初始化
	 */
	private void initDatas() {
		try {
			// Expected shape: citylist entries with a "p" name and optional "c" cities, each city
			// having an "n" name and optional "a" districts whose names are under "s".
			JSONArray jsonCitys = mJsonObj.getJSONArray("citylist");
			mProvinceDatas = new String[jsonCitys.length()];
			for (int i = 0; i < jsonCitys.length(); i++) {
				JSONObject jsonP = jsonCitys.getJSONObject(i);
				String province = jsonP.getString("p");
				mProvinceDatas[i] = province;
				JSONArray jsonCs = null;
				try {
					jsonCs = jsonP.getJSONArray("c");
				} catch (Exception e1) {
					// A province without "c" keeps its name in mProvinceDatas but gets no entry in
					// mCitisDatasMap.
					continue;
				}
				String[] mCitiesDatas = new String[jsonCs.length()];
				for (int j = 0; j < jsonCs.length(); j++) {
					JSONObject jsonmCity = jsonCs.getJSONObject(j);
					String cityName = jsonmCity.getString("n");
					mCitiesDatas[j] = cityName;
					JSONArray jsonmAreas = null;
					try {
						jsonmAreas = jsonmCity.getJSONArray("a");
					} catch (Exception e) {
						// A city without "a" stays in the city array but gets no district entry.
						continue;
					}
					String[] mmAreasDatas = new String[jsonmAreas.length()];
					for (int k = 0; k < jsonmAreas.length(); k++) {
						String mAreaName = jsonmAreas.getJSONObject(k).getString(
								"s");
						mmAreasDatas[k] = mAreaName;
					}
					// Keyed by city name alone, so a name repeated in two provinces keeps only the
					// list parsed later.
					mmAreaDatasMap.put(cityName, mmAreasDatas);
				}
				mCitisDatasMap.put(province, mCitiesDatas);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The parsed object is dropped once the arrays and maps are built.
		mJsonObj = null;
	}

	/**
	 * 从assets文件夹中读取省市区的json文件，然后转化为json对象
	 */
	private void initJsonData() {
		try {
			// Reads the whole asset in 1 KB chunks and decodes it as UTF-8; on a read or parse
			// error mJsonObj stays null.
			InputStream is = context.getAssets().open("city.json");
			int len = -1;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) != -1) {
				bout.write(buf, 0, len);
			}
			is.close();
			byte[] data = bout.toByteArray();
			mJsonObj = new JSONObject(new String(data, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public interface BtCallBack {
		void onClickBt(String data);
	}
}
