/*
 * Sets up a location client with GPS on, WGS84 coordinates, address lookup and a 5-second scan
 * interval, and turns the first usable result into a short place string. The constructor only
 * configures the client and registers the listener, so the caller must start it through
 * getLocationClient. Any non-null fix stops the client, which makes it one-shot. A network-based
 * fix is cut to district level, saved with its coordinates in the "hxtdlocation" preferences and
 * passed to MyLocationListener. Any other fix passes on the last saved string instead.
 */
package com.evtanix.hxtd.baidusdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evtanix.hxtd.tools.printlog.PrintLog;

public class GetLocation {
	/**
	 * Milliseconds between scans, passed to setScanSpan.
	 */
	private static final int UPDATE_TIME = 5000;
	protected MyLocationListener myLocationListener;
	private LocationClient locationClient = null;
	protected SharedPreferences preferences;
	
	public GetLocation(Activity activity){
		preferences = activity.getSharedPreferences("hxtdlocation", Context.MODE_PRIVATE);
		locationClient = new LocationClient(activity);
		LocationClientOption option = new LocationClientOption();
		//打开GPS
		option.setOpenGps(true);
		//坐标系：wgs84ll 大地坐标系
		option.setCoorType("wgs84ll");
		//设置定位优先级
		option.setPriority(1);
		 //设置产品名称
		option.setProdName("Hxtd");
		 //定位结果包含地址信息
		option.setIsNeedAddress(true);
		option.setScanSpan(UPDATE_TIME);

		//设置定位参数
		locationClient.setLocOption(option);
		//注册监听函数
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation arg0) {	}
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				} else {
					StringBuffer mLocationStr = new StringBuffer(256);
					String city,locationStr;
					int localresult = location.getLocType();
					
					//仅网络定位成功时解析地址：截取到"区"为止，并在"市"后加"."
					if(localresult==BDLocation.TypeNetWorkLocation){
						locationStr=location.getAddrStr().split("区")[0]+"区";
						city=locationStr.replaceFirst("市", "市.");
						mLocationStr.append(city);
						
						preferences.edit().putString("latitude", location.getLatitude()+"").commit();
						preferences.edit().putString("longitude", location.getLongitude()+"").commit();
						
						PrintLog.printLog("wgs84ll 地理位置："+location.getAddrStr()+"  经度："+location.getLatitude()+"  纬度："+location.getLongitude());
					}
							
					String locationText = mLocationStr.toString();
					
					// The text is empty only when the fix was not network-based, because the
					// buffer is filled only in that branch.
					if(!(locationText.equals(""))){
						//定位成功，回调显示定位后的位置，并存储到SP中
							if(myLocationListener!=null){
								myLocationListener.setTextString(locationText);
							}
								option.setOpenGps(false);
								locationClient.stop();

							preferences.edit().putString("hxtdlocation", locationText).commit();
					}else{
						//定位失败时显示SP中保存的位置
							option.setOpenGps(false);
							locationClient.stop();
		
							// This falls back to "" when nothing was ever saved, and that empty
							// string is still passed to the listener.
							String hxtdlocation = preferences.getString("hxtdlocation", "");
							
							if(myLocationListener!=null){
								myLocationListener.setTextString(hxtdlocation);
							}
					}
					}
			}
		});
	}
	
	/**
	 * Set my location listener
	 * 
	 * @param myLocationListener
	 */
	public void setMyLocationListener(MyLocationListener myLocationListener) {
		this.myLocationListener = myLocationListener;
	}
	public LocationClient getLocationClient(){
		return locationClient;
	}
	public  interface MyLocationListener {
		void setTextString(String localString);
	}

}
