/* Stands in for the Taobao SDK domain class TaobaokeShop: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class TaobaokeShop implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long userId;
	private String shopTitle;
	private String clickUrl;
	private String sellerCredit;
	private String shopType;

	public Long getUserId() {
		return userId;
	}

	public String getShopTitle() {
		return shopTitle;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getSellerCredit() {
		return sellerCredit;
	}

	public String getShopType() {
		return shopType;
	}
}
