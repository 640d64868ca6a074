/*
 * Holds process-wide endpoint and credential settings as volatile static strings, so a value one
 * thread assigns is visible to the others. The OAuth URLs are derived once, during class
 * initialization.
 */
package weibo4j;

import weibo4j.util.DES;

/**
 * 用于保存一些常用的配置
 */	
public class Constants {
    public static volatile String WEIBO_MAP_ADDRESS = "api.map.sina.com.cn/";
    public static volatile String WEIBO_ADDRESS = "api.t.sina.com.cn/";
    public static volatile String X_AUTH_MODE = "client_auth";
    public static volatile String UPLOAD_MODE = "pic";

    // 注意：需要把appkey，appsecret替换成自己的！
    public static volatile String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    
    public static volatile String CONSUMER_SECRET = "";
    static{
    	try {
    		//对appsecret进行DES算法解密
			CONSUMER_SECRET=DES.decryptDES("eAy4dgdh4xKVXG+NmJVVv/r3yGFaSkKrxHUlD0i+KD2wjyD2g6K0ym==", "12345678");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * These concatenate WEIBO_ADDRESS once during class initialization, so later changes to
     * WEIBO_ADDRESS do not reach them.
     */
    public static volatile String WEIBO_OAUTH_REQUEST_URL = WEIBO_ADDRESS + "oauth/request_token";
    public static volatile String WEIBO_OAUTH_AUTHORIZATION_URL = WEIBO_ADDRESS + "oauth/authorize";
    public static volatile String WEIBO_OAUTH_AUTHENTICATION_URL = WEIBO_ADDRESS + "oauth/authenticate";
    public static volatile String WEIBO_OAUTH_ACCESSTOKEN_URL = WEIBO_ADDRESS + "oauth/access_token";
    public static volatile String WEIBO_API_BASE = "open.t.qq.com/api/";  
 
}
