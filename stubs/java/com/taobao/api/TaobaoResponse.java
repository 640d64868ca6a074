/* Stands in for the Taobao SDK's response base: a success, or the code, msg, sub_code and sub_msg
 * of an error answer. */
package com.taobao.api;

public abstract class TaobaoResponse {

	private String code;
	private String msg;
	private String subCode;
	private String subMsg;

	public boolean isSuccess() {
		return code == null && subCode == null;
	}

	public String getMsg() {
		return msg;
	}

	public String getSubCode() {
		return subCode;
	}

	public String getSubMsg() {
		return subMsg;
	}
}
