/* Stands in for Baidu Map SDK 1.x com.baidu.mapapi.MKPoiInfo: a place found by a search. */
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	public String address;
	public String city;
	public String phoneNum;
	public GeoPoint pt;
}
