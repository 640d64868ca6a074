/* Stands in for the Taobao SDK domain class Brand: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class Brand implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}
}
