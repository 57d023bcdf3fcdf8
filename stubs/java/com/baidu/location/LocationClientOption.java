package com.baidu.location;

/** Stand-in for the Baidu location SDK: the options of a LocationClient. Only the address flag changes what the stand-in reports. */
public class LocationClientOption {
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String prodName) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setScanSpan(int scanSpan) {
	}
}
