/* Stands in for the Taobao SDK domain class PosterChannel: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class PosterChannel implements Serializable {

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
