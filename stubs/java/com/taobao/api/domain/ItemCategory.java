/* Stands in for the Taobao SDK domain class ItemCategory: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class ItemCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long categoryId;
	private Long count;

	public Long getCategoryId() {
		return categoryId;
	}

	public Long getCount() {
		return count;
	}
}
