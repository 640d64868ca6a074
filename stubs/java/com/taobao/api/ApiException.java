/* Stands in for the Taobao SDK's com.taobao.api.ApiException: a failed call, with the error code
 * (or message) and the detail the wrappers in com.torsavio.api.core give it. */
package com.taobao.api;

public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException(String message) {
		super(message);
	}

	public ApiException(String errCode, String errMsg) {
		super(errCode + ":" + errMsg);
	}
}
