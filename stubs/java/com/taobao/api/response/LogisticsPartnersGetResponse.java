/* Stands in for the Taobao SDK response of taobao.logistics.partners.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.LogisticsPartner;
import java.util.List;

public class LogisticsPartnersGetResponse extends TaobaoResponse {

	private List<LogisticsPartner> logisticsPartners;

	public List<LogisticsPartner> getLogisticsPartners() {
		return logisticsPartners;
	}
}
