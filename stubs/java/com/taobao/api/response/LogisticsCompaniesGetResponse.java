/* Stands in for the Taobao SDK response of taobao.logistics.companies.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.LogisticsCompany;
import java.util.List;

public class LogisticsCompaniesGetResponse extends TaobaoResponse {

	private List<LogisticsCompany> logisticsCompanies;

	public List<LogisticsCompany> getLogisticsCompanies() {
		return logisticsCompanies;
	}
}
