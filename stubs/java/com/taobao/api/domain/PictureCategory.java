/* Stands in for the Taobao SDK domain class PictureCategory: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class PictureCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pictureCategoryName;

	public String getPictureCategoryName() {
		return pictureCategoryName;
	}
}
