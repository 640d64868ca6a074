package com.fenrario.mowb.dto;

import java.util.ArrayList;
import java.util.List;

import weibo4j.Emotion;
import weibo4j.MUser;
import weibo4j.User;
import weibo4j.Weibo;
import weibo4j.http.AccessToken;
import android.content.SharedPreferences;

/**
 * 全局信息: the signed-in account and the settings every screen reads. LoginActivity fills it
 * before the desktop opens.
 */
public class StaticInfo {
	public static Weibo weibo;
	public static AccessToken token;
	/** 1 for Sina, 2 for QQ. */
	public static int userType;
	public static String cacheDir;
	public static SharedPreferences sp;
	public static User user;
	/** The signed-in user on the location service, and its id there. */
	public static MUser muser;
	public static long uid;
	/** The newest status id the home timeline has shown. */
	public static long since_id;
	/**
	 * The saved location: latitude and longitude in millionths of a degree, and its address. It
	 * starts at the place that the screens default to.
	 */
	public static int lantitude = 39915000;
	public static int longitude = 116404000;
	public static String address = "北京,北京";
	public static List<Emotion> emotions = new ArrayList<Emotion>();

	/** The image URL of the emotion whose phrase ("[name]") is given, or null. */
	public static String findImageUrlbyPhrase(String phrase) {
		for (Emotion emotion : emotions) {
			if (phrase.equals(emotion.getPhrase())) {
				return emotion.getUrl();
			}
		}
		return null;
	}
}
