/* Stands in for the Taobao SDK domain class TradeRate: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class TradeRate implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long tid;
	private Long numIid;
	private String nick;
	private String result;
	private String content;

	public Long getTid() {
		return tid;
	}

	public Long getNumIid() {
		return numIid;
	}

	public String getNick() {
		return nick;
	}

	public String getResult() {
		return result;
	}

	public String getContent() {
		return content;
	}
}
