/* Stands in for the Taobao SDK domain class ItemSearch: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;
import java.util.List;

public class ItemSearch implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Item> items;
	private List<ItemCategory> itemCategories;

	public List<Item> getItems() {
		return items;
	}

	public List<ItemCategory> getItemCategories() {
		return itemCategories;
	}
}
