/* Stands in for the Taobao SDK domain class PropValue: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class PropValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long cid;
	private Long pid;
	private String name;

	public Long getCid() {
		return cid;
	}

	public Long getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}
}
