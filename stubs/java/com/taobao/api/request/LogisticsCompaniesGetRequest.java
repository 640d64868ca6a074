/* Stands in for the Taobao SDK request of taobao.logistics.companies.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.LogisticsCompaniesGetResponse;

public class LogisticsCompaniesGetRequest extends TaobaoRequest<LogisticsCompaniesGetResponse> {

	public LogisticsCompaniesGetRequest() {
		super("taobao.logistics.companies.get", LogisticsCompaniesGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setOrderMode(String orderMode) {
		put("order_mode", orderMode);
	}

	public void setIsRecommended(Boolean isRecommended) {
		put("is_recommended", isRecommended);
	}
}
