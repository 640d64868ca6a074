/* Stands in for the Taobao SDK domain class PosterPicture: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class PosterPicture implements Serializable {

	private static final long serialVersionUID = 1L;

	private String picUrl;
	private String picDesc;

	public String getPicUrl() {
		return picUrl;
	}

	public String getPicDesc() {
		return picDesc;
	}
}
