/* Stands in for the Taobao SDK domain class SellerCat: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class SellerCat implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long cid;
	private Long parentCid;
	private String name;
	private String picUrl;

	public Long getCid() {
		return cid;
	}

	public Long getParentCid() {
		return parentCid;
	}

	public String getName() {
		return name;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
