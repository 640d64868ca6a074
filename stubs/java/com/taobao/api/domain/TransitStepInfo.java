/* Stands in for the Taobao SDK domain class TransitStepInfo: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class TransitStepInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String statusDesc;

	public String getStatusDesc() {
		return statusDesc;
	}
}
