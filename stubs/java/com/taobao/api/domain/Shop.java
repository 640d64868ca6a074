/* Stands in for the Taobao SDK domain class Shop: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class Shop implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long cid;
	private String nick;
	private String title;
	private Long remainCount;

	public Long getCid() {
		return cid;
	}

	public String getNick() {
		return nick;
	}

	public String getTitle() {
		return title;
	}

	public Long getRemainCount() {
		return remainCount;
	}
}
