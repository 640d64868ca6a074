/* Stands in for the Taobao SDK's request base: the API method, the text parameters the setters put
 * and the response class that types DefaultTaobaoClient.execute. */
package com.taobao.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public abstract class TaobaoRequest<T extends TaobaoResponse> {

	private final String apiMethodName;
	private final Class<T> responseClass;
	private final Map<String, String> textParams = new TreeMap<String, String>();

	protected TaobaoRequest(String apiMethodName, Class<T> responseClass) {
		this.apiMethodName = apiMethodName;
		this.responseClass = responseClass;
	}

	/** Sets a parameter (a date as "yyyy-MM-dd HH:mm:ss"); null removes it. */
	protected void put(String name, Object value) {
		if (value == null) {
			textParams.remove(name);
		} else {
			textParams.put(name, value instanceof Date ? new SimpleDateFormat(DefaultTaobaoClient.DATE_FORMAT).format((Date) value) : String.valueOf(value));
		}
	}

	String getApiMethodName() {
		return apiMethodName;
	}

	Map<String, String> getTextParams() {
		return textParams;
	}

	Class<T> getResponseClass() {
		return responseClass;
	}
}
