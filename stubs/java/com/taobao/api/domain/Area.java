/* Stands in for the Taobao SDK domain class Area: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class Area implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
