/* Stands in for the Taobao SDK domain class Picture: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class Picture implements Serializable {

	private static final long serialVersionUID = 1L;

	private String picturePath;
	private String title;

	public String getPicturePath() {
		return picturePath;
	}

	public String getTitle() {
		return title;
	}
}
