/* Stands in for the Taobao SDK domain class ItemCat: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class ItemCat implements Serializable {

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
