/* Stands in for the Taobao SDK domain class Sku: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class Sku implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long numIid;
	private String price;

	public Long getNumIid() {
		return numIid;
	}

	public String getPrice() {
		return price;
	}
}
