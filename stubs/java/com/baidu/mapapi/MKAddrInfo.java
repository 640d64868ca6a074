/* Stands in for Baidu Map SDK 1.x com.baidu.mapapi.MKAddrInfo: the address of a point. */
package com.baidu.mapapi;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
