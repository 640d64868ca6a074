/*
 * Sends a startup statistics request at most once per day for each set of identifiers, and records
 * each success in private SharedPreferences. The four-argument instance method creates one shared
 * object. The no-argument form throws until that object exists. trySdkStatisticsRequest builds the
 * query parameters and a key made of the three identifiers plus today's date, then compares that
 * key with the stored one. Only on a mismatch does it call sdkStatisticsRequest, which builds the
 * GET URL, reads the reply through getResult and stores the key only when the reply is exactly
 * "success".
 */
package com.torsavio.api.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SdkStatistics{
       
    private static final String TAG = "SdkStatistics";
  
    private static final String SDK_STATISTICS_FILE_NAME = "Sdk_Statistics_File_Name";
    
    private static final String KEY_SDK_DAILY_USED = "Key_Sdk_Daily_Used";
    
    private static final String DATA_FMT = "yyyy-MM-dd";
    
    private static final String PRE_TAOBAO_URL = "http://m.taobao.com/syscheck.htm";
    
    private static final String KEY_TTID = "ttid";
    
    private static final String KEY_IMEI = "imei";
    
    private static final String KEY_IMSI = "imsi";
    
    private static final String KEY_CLT_ACT = "clt_act";
    
    private static final String VALUE_CLT_ACT = "startup";
    
    private static final String KEY_SDK = "sdk";
    
    private static final String VALUE_SDK = "examplesdk";
    
    private static final String REQUEST_METHOD_GET = "GET";
    
    private static final String EQUAL_MARK = "=";
    
    private static final String QUERY_MARK = "?";
    
    private static final String AND_MARK = "&";
    
    private static final String ENC = "utf-8";
    
    private static final String RESULT_SUCCESS = "success";
    
    /**
     * Shared instance, set by the first call of the four-argument instance method and not replaced
     * afterwards.
     */
    private static SdkStatistics sInstance = null;
    
    private String mTtid;
    
    private String mImei;
    
    private String mImsi;
    
    private Context mContext;
    
    public synchronized static SdkStatistics instance(
            Context context,
            String ttid,
            String imei,
            String imsi){
        // Later calls with other arguments still return the first instance, so the first context
        // and identifiers stay in use.
        if(null == sInstance){
            sInstance = new SdkStatistics(context, ttid, imei, imsi);
        }
        return sInstance;
    }
    
    public synchronized static SdkStatistics instance(){
        if (null == sInstance){
            // Unchecked exception raised when this accessor is used before the four-argument
            // instance method has run.
            throw new RuntimeException("You must instance object of SdkStatistics" +
            		" before invoking taobao api in init method of OpenServiceClient.");
        }
        return sInstance;
    }
    
    private SdkStatistics(Context context,
            String ttid,
            String imei,
            String imsi){
        this.mContext = context;
        this.mTtid = ttid;
        this.mImei = imei;
        this.mImsi = imsi;
    }
    
    /**
     * Synchronized, so two threads calling at once cannot both find the stored key missing and
     * both send a request.
     */
    public synchronized boolean trySdkStatisticsRequest(){
        boolean bRet = false;
        List<Entry> urlParams = new ArrayList<Entry>();
        urlParams.add(new Entry(KEY_TTID, mTtid));
        urlParams.add(new Entry(KEY_IMEI, mImei));
        urlParams.add(new Entry(KEY_IMSI, mImsi));
        urlParams.add(new Entry(KEY_CLT_ACT, VALUE_CLT_ACT));
        // Key example: ttid "a", imei "b" and imsi "c" give "abc" followed by today's date in
        // yyyy-MM-dd form. A null identifier is appended as the text "null".
        String newValue = appendValue(mTtid, mImei, mImsi);
        SharedPreferences sp = mContext.getSharedPreferences(SDK_STATISTICS_FILE_NAME, Context.MODE_PRIVATE);
        // Null until some request has succeeded, because the key is written only after a "success"
        // reply.
        String oldValue = sp.getString(KEY_SDK_DAILY_USED, null);
        log("old value is:"+oldValue+", new value is:"+newValue);
        if (null == oldValue){ // no successful request stored yet, send request to server
            bRet = sdkStatisticsRequest(sp.edit(), newValue, urlParams);
        }else if (!oldValue.equals(newValue)){ // send http request to server again
            bRet = sdkStatisticsRequest(sp.edit(), newValue, urlParams);
        }else{ // duplicate request at same day
            // This branch also returns false, so the result alone does not tell a skipped
            // duplicate from a failed request.
            log("duplicate request in one day.");
        }
        log("result trySdkStatisticsRequest is:"+bRet);
        return bRet;
    }
    
    /**
     * Builds the query URL from urlParams in list order and sends it. It returns true and saves
     * newValue only when the body equals "success".
     */
    private boolean sdkStatisticsRequest(SharedPreferences.Editor editor, 
            String newValue,
            List urlParams){
        boolean bRet = false;
        StringBuffer url = new StringBuffer();
        // With a null list the URL stays empty, so new URL fails inside getResult's IOException
        // catch and the result is "".
        if (null != urlParams){
            url.append(PRE_TAOBAO_URL);
            for (int i=0; i<urlParams.size(); i++){
                // The first parameter gets "?" and later ones "&", giving for example
                // ?ttid=a&imei=b&imsi=c&clt_act=startup.
                if (0 == i){
                    url.append(QUERY_MARK);
                }else{
                    url.append(AND_MARK);
                }
                Entry e = (Entry)urlParams.get(i);
                url.append(e.getmKey()).append(EQUAL_MARK).append(e.getmValue());
            }
        }
        log("url is:"+url);
        String result = getResult(url.toString());
        log("result is:"+result);
        // An empty body after a network error does not match, so the key is left unchanged and the
        // next try sends the request again.
        if (RESULT_SUCCESS.equals(result)){
            log("putString, new value is:"+newValue);
            editor.putString(KEY_SDK_DAILY_USED, newValue);
            // commit writes synchronously before returning, so the key is stored by the time true
            // is returned.
            editor.commit();
            bRet = true;
        }
        return bRet;
    }
    
    /**
     * Returns the response body decoded as UTF-8. On any IOException it prints the stack trace and
     * returns whatever was read so far, possibly "", so the error does not reach callers.
     */
    private String getResult(String urlStr){
        URL url = null;
        HttpURLConnection connection = null;
        StringBuffer buffer = new StringBuffer(); 
        try {
            url = new URL(urlStr);
            connection = (HttpURLConnection)url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod(REQUEST_METHOD_GET);
            connection.setUseCaches(false); 
            connection.connect(); // send http request 
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), ENC));
             String lines = null;
            
            // readLine drops line terminators, so a multi-line body is joined without separators.
            while( null != (lines = br.readLine())){
                buffer.append(lines);
            }
            br.close();
            
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // Runs on both the success and the failure path.
            if (null != connection){
                connection.disconnect();
            }
        }
        return buffer.toString();
        
    }

    private String appendValue(String ttid, String imei, String imsi){
        // The formatter uses the default time zone, which decides when the daily key changes.
        SimpleDateFormat df = new SimpleDateFormat(DATA_FMT);
        Date date = new Date();
        String fmtString = df.format(date);
        StringBuffer retValue = new StringBuffer();
        retValue.append(ttid)
            .append(imei)
            .append(imsi)
            .append(fmtString);
        return retValue.toString();
    }
    
    private void log(String msg){
        Log.d(TAG, msg);
    }
    
    /************************************************************
     * common classes used for sdk statistics
     ===========================================================*/
    
    class Entry{
        String mKey;
        
        String mValue;

        public String getmKey() {
            return mKey;
        }

        public void setmKey(String mKey) {
            this.mKey = mKey;
        }

        public String getmValue() {
            return mValue;
        }

        public void setmValue(String mValue) {
            this.mValue = mValue;
        }
        
        /**
         * Holds one query parameter's name and value. Entry is an inner, non-static class, so each
         * instance keeps a reference to the enclosing SdkStatistics.
         */
        public Entry(String key, String value) {
            this.mKey = key;
            this.mValue = value;
        }
    }
}
