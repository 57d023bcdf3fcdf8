package com.baidu.location;

/** Stand-in for the Baidu location SDK: the listener a LocationClient reports to. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
