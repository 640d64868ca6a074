/* Stands in for the Taobao SDK domain class Trade: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;
import java.util.List;

public class Trade implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long tid;
	private String buyerNick;
	private String title;
	private String status;
	private String payment;
	private Long numIid;
	private String price;
	private String snapshot;
	private List<Order> orders;

	public Long getTid() {
		return tid;
	}

	public String getBuyerNick() {
		return buyerNick;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}

	public String getPayment() {
		return payment;
	}

	public Long getNumIid() {
		return numIid;
	}

	public String getPrice() {
		return price;
	}

	public String getSnapshot() {
		return snapshot;
	}

	public List<Order> getOrders() {
		return orders;
	}
}
