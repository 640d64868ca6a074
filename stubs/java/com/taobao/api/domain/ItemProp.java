/* Stands in for the Taobao SDK domain class ItemProp: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;
import java.util.List;

public class ItemProp implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pid;
	private String name;
	private List<PropValue> propValues;

	public Long getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public List<PropValue> getPropValues() {
		return propValues;
	}
}
