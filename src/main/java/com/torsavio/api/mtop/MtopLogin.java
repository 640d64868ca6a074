/*
 * Drives a three-step mobile login against the server at mtopUrl. getLoginUrl fetches a login
 * address and stores a key. getUserSessionKey trades that key for topsession, sid, token and nick,
 * and autoLogin then uses token and nick to get a fresh topsession and sid. Because these steps
 * share those fields, they must run in that order on one instance, and a reply that is not a
 * success leaves the fields unchanged. Each call POSTs a form-style body through getResult, signed
 * with the uppercase-hex MD5 of appkey, secret and one more value.
 */
package com.torsavio.api.mtop;

import android.util.Log;

import com.torsavio.api.core.BuildWapUrl;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class MtopLogin {
	/**
	 * Every field starts as an empty string, so a step called out of order sends an empty key,
	 * token or nick rather than null.
	 */
	private String mtopUrl ="";
	private String apiVersion = "";
	private String imei = "";
	private String imsi = "";
	private String appkey = "";
	private String secret = "";
	private String ttid = "";
	private String key = "";
	private String topsession = "";
	private String sid = "";
	private String token = "";
	private String nick = "";
	
	
	/**
	 * A package-private constructor that leaves every field empty, including mtopUrl.
	 */
	MtopLogin(){}

	public MtopLogin(String mtopUrl, String apiVersion, String imei, String imsi, String appkey, 
			String secret, String ttid){
		this.mtopUrl = mtopUrl;
		this.apiVersion = apiVersion;
		this.imei = imei;
		this.imsi = imsi;
		this.appkey = appkey;
		this.secret = secret;
		this.ttid = ttid;
	}
	
	/**
	 * 获取手机端淘宝授权登录地址，可直接访问该地址进行登录
	 * @return
	 * @throws JSONException
	 */
	public String getLoginUrl() throws JSONException{
		StringBuffer params = new StringBuffer();
		params.append("api=com.taobao.wireless.mtop.getLoginUrl");
		params.append("&v="+apiVersion);
		// The same millisecond reading goes into both t and the signature, so the server can check
		// the two against each other.
		Long time = System.currentTimeMillis();
		params.append("&t="+time);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The signature input is appkey, secret and the decimal timestamp joined without
			// separators: appkey "a", secret "b" and t 1000 hash the text "ab1000".
			String sign = MtopLogin.byte2hex(md.digest((appkey + secret + time).getBytes("utf-8")));
			params.append("&sign="+sign);
		} catch (Exception e) {
			// Any failure here, such as no MD5 provider or an unknown encoding, is rethrown
			// unchecked and its cause is dropped.
			throw new RuntimeException("sign error !");
		}
		params.append("&imei="+imei+"&imsi="+imsi+"&ttid="+ttid);
		params.append("&data={\"appkey\":\""+appkey+"\"}");
		Log.i("LoginUrlREQUEST", params.toString());
		String result = MtopLogin.getResult(mtopUrl, params.toString());
		JSONObject response = new JSONObject(result);
		// Success is recognised only by a case-insensitive match on the whole ret text; on any
		// other reply, the raw reply text is returned and key stays as it was.
		if(response.getString("ret").equalsIgnoreCase("[\"SUCCESS::接口调用成功\"]")){
			JSONObject data = response.getJSONObject("data");
			result = data.getString("url");
			// key is kept for getUserSessionKey, which sends it in its data.
			key = data.getString("key");
		}
		return result;
	}
	
	public String getUserSessionKey() throws JSONException{
		StringBuffer params =  new StringBuffer();
		params.append("api=com.taobao.client.mtop.getUserSessionKey");
		// Unlike getLoginUrl, this call sends no v parameter.
		params.append("&imei="+imei+"&imsi="+imsi+"&ttid="+ttid);
		Long time = System.currentTimeMillis();
		params.append("&t="+time);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			String sign = MtopLogin.byte2hex(md.digest((appkey + secret + time).getBytes("utf-8")));
			params.append("&sign="+sign);
		} catch (Exception e) {
			throw new RuntimeException("sign error !");
		}
		params.append("&data={\"key\":\""+key+"\",\"appkey\":\""+appkey+"\"}");
		String result = MtopLogin.getResult(mtopUrl, params.toString());
        JSONObject response = new JSONObject(result);
        // This expects different success text than getLoginUrl; on any other ret, the method
        // returns the previous topsession, which is empty on first use.
        if(response.getString("ret").equalsIgnoreCase("[\"SUCCESS::调用成功\"]")){
        	JSONObject data = response.getJSONObject("data");
        	topsession = data.getString("topsession");
        	sid = data.getString("sid");
        	// sid is handed to BuildWapUrl.setmSid as well as kept here.
        	BuildWapUrl.setmSid(sid);
        	// token and nick are kept because autoLogin signs with nick and sends token.
        	token = data.getString("token");
        	nick = data.getString("nick");
        }
		return topsession;
	}
	
	public String autoLogin() throws JSONException{
		StringBuffer params = new StringBuffer();
		params.append("api=com.taobao.client.sys.autologin");
		params.append("&v="+apiVersion);
		Long time = System.currentTimeMillis();
		params.append("&t="+time);
		String appsign = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Here the signature hashes appkey, secret and nick rather than the timestamp, so it
			// stays the same across calls while nick is unchanged; t is still sent.
			appsign = MtopLogin.byte2hex(md.digest((appkey + secret + nick).getBytes("utf-8")));
		} catch (Exception e) {
			throw new RuntimeException("sign error !");
		}
		params.append("&data={\"token\":\""+token+"\",\"appkey\":\""+appkey+"\",\"appsign\":\""+appsign+"\"}");
		// This call sends no ttid.
		params.append("&imei="+imei+"&imsi="+imsi);
		String result = MtopLogin.getResult(mtopUrl, params.toString());
		String status = "";
		JSONObject response = new JSONObject(result);
		if(response.getString("ret").equalsIgnoreCase("[\"SUCCESS::调用成功\"]")){
			JSONObject data =response.getJSONObject("data");
	        status = "SUCCESS";
		    // The reply key here is topSession, not the topsession read in getUserSessionKey.
		    topsession = data.getString("topSession");
		    sid = data.getString("sid");
		    BuildWapUrl.setmSid(sid);
		}else {
			status = "FAILURE";
		}
		// Returns only SUCCESS or FAILURE; the new session is read through getTopsession().
		result = status;
		return result;
	}
	
	/**
	 * Turns each byte into two hex digits and then uppercases the result, so the bytes 0x0A and
	 * 0xFF become "0AFF".
	 */
	private static String byte2hex(byte[] bytes) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF reads the byte as unsigned, so -1 gives "ff" rather than
			// "ffffffff".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			// Values below 0x10 give one digit and get a leading zero to keep every byte two
			// characters wide.
			if (hex.length() == 1) {
				hexString.append("0").append(hex);
			} else {
				hexString.append(hex);
			}
		}
		return hexString.toString().toUpperCase();
	}
	
	/**
	 * POSTs content as a UTF-8 body and returns the reply with line breaks removed. On a malformed
	 * URL or any I/O error, the stack trace is printed and a JSONException is thrown, which the
	 * callers pass on as they do an unreadable reply.
	 */
	private static String getResult(String urlStr, String content) throws JSONException {
		  URL url = null;
		  HttpURLConnection connection = null;
		  try {
			   url = new URL(urlStr);
			   connection = (HttpURLConnection) url.openConnection();// 新建连接实例
			   connection.setDoOutput(true);
			   connection.setDoInput(true);
			   connection.setRequestMethod("POST");// 设置请求方式，默认为GET
			   connection.setUseCaches(false);// Post 请求不用缓存
			   connection.connect();// 建立连接
			   // 往服务器里面发送数据
			   DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			   dos.write(content.getBytes("utf-8"));
			   dos.flush();
			   dos.close();
			   // 读取返回结果
			   BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));
			   StringBuffer buffer = new StringBuffer();
			   String line="";
			   while((line = reader.readLine())!=null){
				   buffer.append(line);
			   }
			   reader.close();
			   return buffer.toString();
		  } catch ( MalformedURLException e) {
			   e.printStackTrace();
		  } catch (ProtocolException e) {
			   e.printStackTrace();
		  } catch (IOException e) {
			   e.printStackTrace();
		  }
		  finally {
			    // Runs after a successful read and after a printed error alike, so the connection
			    // is released on both paths.
			    if (connection!=null) {
			       connection.disconnect();// 关闭连接
			    }
		  }
		  throw new JSONException("no reply from " + urlStr);
	}
	
	/**
	 * Empty until getUserSessionKey or autoLogin succeeds.
	 */
	public String getTopsession(){
		return topsession;
	}
}
