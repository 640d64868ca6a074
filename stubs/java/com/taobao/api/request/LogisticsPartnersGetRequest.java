/* Stands in for the Taobao SDK request of taobao.logistics.partners.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.LogisticsPartnersGetResponse;

/**
 * The SDK class adds fields and getters; this stub only calls put.
 */
public class LogisticsPartnersGetRequest extends TaobaoRequest<LogisticsPartnersGetResponse> {

	public LogisticsPartnersGetRequest() {
		super("taobao.logistics.partners.get", LogisticsPartnersGetResponse.class);
	}

	public void setServiceType(String serviceType) {
		put("service_type", serviceType);
	}

	public void setSourceId(String sourceId) {
		put("source_id", sourceId);
	}

	public void setTargetId(String targetId) {
		put("target_id", targetId);
	}

	public void setGoodsValue(String goodsValue) {
		put("goods_value", goodsValue);
	}
}
