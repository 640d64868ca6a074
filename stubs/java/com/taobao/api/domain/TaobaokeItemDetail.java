/* Stands in for the Taobao SDK domain class TaobaokeItemDetail: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class TaobaokeItemDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clickUrl;
	private String shopClickUrl;
	private Long sellerCreditScore;
	private Item item;

	public String getClickUrl() {
		return clickUrl;
	}

	public String getShopClickUrl() {
		return shopClickUrl;
	}

	public Long getSellerCreditScore() {
		return sellerCreditScore;
	}

	public Item getItem() {
		return item;
	}
}
