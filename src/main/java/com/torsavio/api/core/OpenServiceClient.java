/*
 * Holds one shared client for the domain wrappers. Each init call sends a statistics request and
 * re-runs BuildWapUrl.init, but only the first call builds the client, so later settings are
 * ignored.
 */
package com.torsavio.api.core;

import android.content.Context;

import com.taobao.api.DefaultTaobaoClient;

/**
 * Holds the one client shared by all the domain API classes of this package. The static fields
 * below are the defaults used by the shorter init overloads.
 */
public class OpenServiceClient {
	/**
	 * These are the defaults used by the no-argument init. The URL, key and secret are empty, and
	 * replies are JSON signed with md5.
	 */
	private static String url = "";
	private static String appkey = "";
	private static String secret = "";
	private static String format = "json";
	private static int connectTimeout = 1000;
	private static int readTimeout = 10000;
	private static String signMethod = "md5";
	private static com.taobao.api.DefaultTaobaoClient sClientAdapter = null;
	
	public static void init(String url, String  appKey, String appSecret, String fromat,
            int connectTimeout, int readTimeout, String signMethod, Context initContext, String ttid, String imei, String imsi){
    	SdkStatistics.instance(initContext, ttid, imei, imsi).trySdkStatisticsRequest();
    	BuildWapUrl.init(ttid, imei, imsi);
    	// This is a null check only, so a second init with a different URL or key keeps the first
    	// client.
    	if(sClientAdapter == null) sClientAdapter = new com.taobao.api.DefaultTaobaoClient(url, appKey, appSecret, fromat,
                 connectTimeout, readTimeout, signMethod);
    }
	
	public static void init(String url, String appKey, String  appSecret, Context initContex,String ttid, String imei, String imsi){
		init(url, appKey, appSecret, format, connectTimeout, readTimeout, signMethod, initContex, ttid, imei, imsi);
	}
	
	/**
	 * 使用默认配置初始化客户端
	 */
	static void init(){
		// It passes a null Context and empty ttid, imei and imsi to SdkStatistics and BuildWapUrl.
		init(url, appkey, secret, format, connectTimeout, readTimeout, signMethod, null, "", "", "");
	}
	
	/**
	 * This returns null until an init has run.
	 */
	static DefaultTaobaoClient getClientAdapter(){
		return sClientAdapter;
	}
}
