/* Stands in for the Taobao SDK domain class CollectItem: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class CollectItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	public String getTitle() {
		return title;
	}
}
