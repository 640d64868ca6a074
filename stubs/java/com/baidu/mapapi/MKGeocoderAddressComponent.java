/* Stands in for Baidu Map SDK 1.x com.baidu.mapapi.MKGeocoderAddressComponent: the parts of an address. */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
	public String district;
	public String street;
}
