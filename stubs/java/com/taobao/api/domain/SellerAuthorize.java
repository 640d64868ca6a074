/* Stands in for the Taobao SDK domain class SellerAuthorize: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;
import java.util.List;

public class SellerAuthorize implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Brand> brands;
	private List<ItemCat> itemCats;

	public List<Brand> getBrands() {
		return brands;
	}

	public List<ItemCat> getItemCats() {
		return itemCats;
	}
}
