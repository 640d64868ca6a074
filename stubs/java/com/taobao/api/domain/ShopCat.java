/* Stands in for the Taobao SDK domain class ShopCat: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class ShopCat implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long cid;
	private Long parentCid;
	private String name;
	private Boolean isParent;

	public Long getCid() {
		return cid;
	}

	public Long getParentCid() {
		return parentCid;
	}

	public String getName() {
		return name;
	}

	public Boolean getIsParent() {
		return isParent;
	}
}
