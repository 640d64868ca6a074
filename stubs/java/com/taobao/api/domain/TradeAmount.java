/* Stands in for the Taobao SDK domain class TradeAmount: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class TradeAmount implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long tid;
	private String payment;

	public Long getTid() {
		return tid;
	}

	public String getPayment() {
		return payment;
	}
}
