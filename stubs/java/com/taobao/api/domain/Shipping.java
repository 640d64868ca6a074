/* Stands in for the Taobao SDK domain class Shipping: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class Shipping implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long tid;
	private String buyerNick;
	private String outSid;
	private String receiverName;
	private String status;
	private String companyName;

	public Long getTid() {
		return tid;
	}

	public String getBuyerNick() {
		return buyerNick;
	}

	public String getOutSid() {
		return outSid;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getStatus() {
		return status;
	}

	public String getCompanyName() {
		return companyName;
	}
}
