/*
 * Maps score numbers to drawables and attaches device identifiers to shop requests.
 * updateTBWapInfo copies IMEI and IMSI into static fields of TBConstants, and
 * OpenServiceClient.init and addWapInfo read those fields at call time. updateTBWapInfo must
 * therefore run before them for the values to be current, and initTaobao keeps that order.
 */
package com.fenrario.mowb.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenrario.mowb.R;
import com.fenrario.mowb.common.TBConstants;
import com.torsavio.api.core.OpenServiceClient;

public class TBUtil {
	
	/**
	 * Scores 1 to 20 pick the matching image; any other value, such as 0, 21 or a negative, falls
	 * back to score_1.
	 */
	public static int getScore(int score) {
	    switch (score) {
	        case 1:
	            return R.drawable.score_1;
	        case 2:
	            return R.drawable.score_2;
	        case 3:
	            return R.drawable.score_3;
	        case 4:
	            return R.drawable.score_4;
	        case 5:
	            return R.drawable.score_5;
	        case 6:
	            return R.drawable.score_6;
	        case 7:
	            return R.drawable.score_7;
	        case 8:
	            return R.drawable.score_8;
	        case 9:
	            return R.drawable.score_9;
	        case 10:
	            return R.drawable.score_10;
            case 11:
                return R.drawable.score_11;
            case 12:
                return R.drawable.score_12;
            case 13:
                return R.drawable.score_13;
            case 14:
                return R.drawable.score_14;
            case 15:
                return R.drawable.score_15;
            case 16:
                return R.drawable.score_16;
            case 17:
                return R.drawable.score_17;
            case 18:
                return R.drawable.score_18;
            case 19:
                return R.drawable.score_19;
            case 20:
                return R.drawable.score_20;
	        default:
	            return R.drawable.score_1;
	    }
	}
	

	public static String getSumSuffix() {
	    return "_sum.jpg";
	}

	
	/** Fills the wap ids and sets up the Taobao client; the shopping part's entry screens call it. */
	public static void initTaobao(Context context) {
		// Runs first so the client is initialized with the freshly read IMEI and IMSI.
		updateTBWapInfo(context);
		OpenServiceClient.init(TBConstants.TAOBAO_API_URL, TBConstants.APP_KEY, TBConstants.APP_SECRET,
				context.getApplicationContext(), TBConstants.TTID, TBConstants.IMEI, TBConstants.IMSI);
	}

	/**
	 * Copies the device ID into IMEI and the subscriber ID into IMSI for addWapInfo. Exceptions
	 * are swallowed. If the IMSI read fails, IMEI may already be updated.
	 */
	public static void updateTBWapInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null from either getter is stored as is, and addWapInfo then writes the text null
            // into the URL.
            String imei = tm.getDeviceId();
            TBConstants.IMEI = imei;
            String imsi = tm.getSubscriberId();
            TBConstants.IMSI = imsi;
        } catch (Exception e) {

        }
    }
	
	
    public static String addWapInfo(String url) {
        // Null, empty and already tagged URLs come back unchanged, so repeated calls add the
        // parameters only once; ? or & is chosen by whether a query already exists.
        if(!TextUtils.isEmpty(url) && !url.contains("ttid=")) {
            if(url.contains("?")) {
                url += "&";
            } else {
                url += "?";
            }
            url += "ttid=" + TBConstants.TTID + "&imei=" + TBConstants.IMEI + "&imsi=" + TBConstants.IMSI + "&sid=t"+TBConstants.IMEI;
        }
        return url;
    }
}
