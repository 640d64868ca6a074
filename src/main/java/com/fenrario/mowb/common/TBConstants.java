package com.fenrario.mowb.common;

/**
 * Settings of the shopping part: the Taobao open API gateway with the app's placeholder key and
 * secret, and the phone ids that TBUtil.updateTBWapInfo fills for the wap links.
 */
public class TBConstants {
	public static final String TAOBAO_API_URL = "http://gw.api.taobao.com/router/rest";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String APP_SECRET = "YOUR_APP_SECRET";
	public static final String TTID = "YOUR_TTID";

	public static String IMEI;
	public static String IMSI;
}
