/* Stands in for the Taobao SDK domain class TradeConfirmFee: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class TradeConfirmFee implements Serializable {

	private static final long serialVersionUID = 1L;

	private String confirmFee;

	public String getConfirmFee() {
		return confirmFee;
	}
}
