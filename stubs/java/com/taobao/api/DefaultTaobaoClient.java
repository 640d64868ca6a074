/* Stands in for the Taobao SDK's DefaultTaobaoClient: it posts a request's API method and
 * parameters, with app key, format, timestamp, v, sign_method and the md5 sign of the sorted
 * parameters wrapped in the secret, over HttpURLConnection to the gateway URL it was built with,
 * and maps the JSON answer onto the request's response: {"<method>_response": {...}} onto its
 * fields, {"error_response": {...}} onto code, msg, sub code and sub msg. JSON names such as
 * num_iid fill the field of the same name in camel case (numIid), nested objects and lists of
 * the domain classes included. */
package com.taobao.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultTaobaoClient {

	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final String serverUrl;
	private final String appKey;
	private final String appSecret;
	private final String format;
	private final int connectTimeout;
	private final int readTimeout;
	private final String signMethod;

	public DefaultTaobaoClient(String serverUrl, String appKey, String appSecret, String format, int connectTimeout, int readTimeout,
			String signMethod) {
		this.serverUrl = serverUrl;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.format = format;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.signMethod = signMethod;
	}

	public <T extends TaobaoResponse> T execute(TaobaoRequest<T> request) throws ApiException {
		return execute(request, null);
	}

	public <T extends TaobaoResponse> T execute(TaobaoRequest<T> request, String session) throws ApiException {
		Map<String, String> params = new TreeMap<String, String>(request.getTextParams());
		params.put("method", request.getApiMethodName());
		params.put("app_key", appKey);
		params.put("format", format);
		params.put("v", "2.0");
		params.put("sign_method", signMethod);
		params.put("timestamp", new SimpleDateFormat(DATE_FORMAT).format(new Date()));
		if (session != null) {
			params.put("session", session);
		}
		try {
			StringBuilder signed = new StringBuilder(appSecret);
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue().length() > 0) {
					signed.append(e.getKey()).append(e.getValue());
					body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
				}
			}
			body.append("sign=").append(md5(signed.append(appSecret).toString()));
			JSONObject answer = new JSONObject(post(body.toString()));
			JSONObject error = answer.optJSONObject("error_response");
			T response = request.getResponseClass().newInstance();
			map(error != null ? error : answer.optJSONObject(request.getApiMethodName().replaceFirst("^taobao\\.", "").replace('.', '_') + "_response"), response);
			return response;
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiException(e.toString());
		}
	}

	private String post(String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				text.write(buf, 0, n);
			}
			return text.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString();
	}

	/** Fills each field of target (and of its super classes) from the JSON name of the field. */
	private static void map(JSONObject json, Object target) throws Exception {
		for (Class<?> c = target.getClass(); json != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				String name = f.getName().replaceAll("([A-Z])", "_$1").toLowerCase();
				if (!Modifier.isStatic(f.getModifiers()) && json.has(name) && !json.isNull(name)) {
					f.setAccessible(true);
					f.set(target, value(json.get(name), f.getGenericType()));
				}
			}
		}
	}

	private static Object value(Object v, Type type) throws Exception {
		if (type instanceof ParameterizedType) {
			Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
			JSONArray array = (JSONArray) v;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(value(array.get(i), element));
			}
			return list;
		}
		Class<?> c = (Class<?>) type;
		String s = String.valueOf(v);
		if (c == String.class) {
			return s;
		} else if (c == Long.class) {
			return Long.valueOf(s);
		} else if (c == Boolean.class) {
			return Boolean.valueOf(s);
		} else if (c == Date.class) {
			return new SimpleDateFormat(DATE_FORMAT).parse(s);
		}
		Object o = c.newInstance();
		map((JSONObject) v, o);
		return o;
	}
}
