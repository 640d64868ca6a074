/* Stands in for the Taobao SDK domain class PosterGoodsInfo: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class PosterGoodsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String title;
	private String price;
	private String url;

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getUrl() {
		return url;
	}
}
