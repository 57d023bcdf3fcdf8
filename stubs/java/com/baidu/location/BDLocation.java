package com.baidu.location;

/** Stand-in for the Baidu location SDK: one location fix as the LocationClient stand-in reports it. */
public class BDLocation {
	/** The fix came from the network (cell and Wi-Fi), the only kind the stand-in reports. */
	public static final int TypeNetWorkLocation = 2;
	int locType;
	String addrStr;
	double latitude, longitude;

	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
