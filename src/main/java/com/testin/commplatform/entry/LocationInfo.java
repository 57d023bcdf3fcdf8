/*
 * Holds one latitude and longitude pair as plain strings, with no parsing or validation.
 */
package com.testin.commplatform.entry;

public class LocationInfo {
	
	/**
	 * 纬度
	 */
	public String latitude;
	/**
	 * 经度
	 */
	public String longitude;
	
}
