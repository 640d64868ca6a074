/* Stands in for the Taobao SDK domain class Location: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	private String city;

	public String getCity() {
		return city;
	}
}
