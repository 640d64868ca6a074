/* Stands in for the Taobao SDK domain class LogisticsPartner: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class LogisticsPartner implements Serializable {

	private static final long serialVersionUID = 1L;

	private PartnerDetail partner;

	public PartnerDetail getPartner() {
		return partner;
	}
}
