/* Stands in for the Taobao SDK domain class LogisticsCompany: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class LogisticsCompany implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String code;
	private String name;

	public Long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
