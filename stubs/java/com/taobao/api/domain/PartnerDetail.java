/* Stands in for the Taobao SDK domain class PartnerDetail: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;

public class PartnerDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String companyName;

	public String getCompanyName() {
		return companyName;
	}
}
