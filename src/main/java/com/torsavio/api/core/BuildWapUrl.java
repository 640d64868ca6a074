/*
 * Builds mobile item-page URLs from an item id plus ttid, imei, imsi and sid values held in static
 * fields, and pulls the tks parameter out of a click URL. init and setmSid store the shared values
 * that every later getWapUrl call appends, so they should be set before URLs are built. The values
 * are seen by all callers in the process.
 */
package com.torsavio.api.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 构建无线端商品页面url的辅助类
 */
public class BuildWapUrl {
	private static String mTtid = null;
	private static String mImei = null;
	private static String mImsi = null;
	private static String mSid = null;

	/**
	 * 设置淘宝开放平台分配给用户站外应用的ttid淘宝客 合作唯一标识
	 * 
	 * @param ttid
	 * @param imei
	 * @param imsi
	 */
	static void init(String ttid, String imei, String imsi) {
		mTtid = ttid;
		mImei = imei;
		mImsi = imsi;
	}

	/**
	 * 从API 获取item后调用此方法获取无线端地址
	 * 
	 * @param itemId
	 * @param tks
	 * @return
	 */
	public static String getWapUrl(Long itemId, String tks) {
		// Each parameter is added with a leading &, so the query begins with ?&; item 123 with tks
		// abc gives .../i123.htm?&tks=abc&ttid=...
		StringBuffer result = new StringBuffer("http://a.m.taobao.com" + "/i");
		result.append(itemId + ".htm?");
		if(tks != null){
			result.append("&tks=" + tks);
		}
		if (mSid != null)
			result.append("&sid=" + mSid);
		result.append("&ttid=" + mTtid);
		result.append("&imei=" + mImei);
		result.append("&imsi=" + mImsi);

		return result.toString();
	}

	/**
	 * 从API 获取item后调用此方法获取无线端地址
	 * 
	 * @param itemId
	 * @return
	 */
	public static String getWapUrl(Long itemId) {
		return getWapUrl(itemId, null);
	}

	/**
	 * sid参数的设置方法，保存登录后的sid，供getWapUrl使用
	 * 
	 * @param sid
	 */
	public static void setmSid(String sid) {
		mSid = sid;
	}

	/**
	 * 从点击链接的参数中取出tks的值
	 * 
	 * @param clickUrl
	 */
	public static String getTks(String clickUrl) {
		String tks = null;
		// A null map means the URL was null or malformed, and then no tks is reported.
		Map map = convertParamstoMap(clickUrl);
		if (map == null)
			return tks;
		Iterator keyValuePairs = map.entrySet().iterator();
		for (int i = 0; i < map.size(); i++) {
			Map.Entry entry = (Map.Entry) keyValuePairs.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			if(key.equals("tks")){
				tks = ((String) value);
			}
		}
		return tks;
	}

    /**
     * Splits the text after the last ? on & and then on =. It returns null for a null URL or if
     * any pair does not split into exactly two parts, so a=1&flag gives null. With no ?,
     * lastIndexOf is -1 and the whole string is parsed.
     */
    private static Map convertParamstoMap(String url){
		if(url != null){
			int position = url.lastIndexOf("?");
			String[] keyvalueArray = url.substring(position + 1).split("\\&"); // xx=a&b=xxx
			Map<String,String> map = new HashMap<String,String>();
			for (String keyvalue : keyvalueArray) {
				String [] sets = keyvalue.split("\\=");
				if(sets == null || sets.length != 2)
					return null;
				map.put(sets[0], sets[1]);
			}
			return map;
		}
		return null;
	}
}
