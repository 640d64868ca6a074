/* Stands in for the Taobao SDK domain class User: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long userId;
	private String nick;
	private Location location;

	public Long getUserId() {
		return userId;
	}

	public String getNick() {
		return nick;
	}

	public Location getLocation() {
		return location;
	}
}
