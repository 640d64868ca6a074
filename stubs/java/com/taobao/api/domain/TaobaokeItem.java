/* Stands in for the Taobao SDK domain class TaobaokeItem: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

/**
 * Getters only, so values arrive by reflection; each field is a flat String or Long.
 */
public class TaobaokeItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long numIid;
	private String title;
	private String nick;
	private String picUrl;
	private String price;
	private String clickUrl;
	private String shopClickUrl;
	private Long sellerCreditScore;
	private String itemLocation;
	private Long volume;

	public Long getNumIid() {
		return numIid;
	}

	public String getTitle() {
		return title;
	}

	public String getNick() {
		return nick;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getPrice() {
		return price;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getShopClickUrl() {
		return shopClickUrl;
	}

	public Long getSellerCreditScore() {
		return sellerCreditScore;
	}

	public String getItemLocation() {
		return itemLocation;
	}

	public Long getVolume() {
		return volume;
	}
}
