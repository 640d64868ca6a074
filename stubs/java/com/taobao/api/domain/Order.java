/* Stands in for the Taobao SDK domain class Order: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class Order implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long numIid;
	private String title;
	private String price;
	private String status;

	public Long getNumIid() {
		return numIid;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getStatus() {
		return status;
	}
}
