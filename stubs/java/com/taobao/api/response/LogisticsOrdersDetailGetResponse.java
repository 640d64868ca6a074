/* Stands in for the Taobao SDK response of taobao.logistics.orders.detail.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.Shipping;
import java.util.List;

public class LogisticsOrdersDetailGetResponse extends TaobaoResponse {

	private List<Shipping> shippings;
	private Long totalResults;

	public List<Shipping> getShippings() {
		return shippings;
	}

	public Long getTotalResults() {
		return totalResults;
	}
}
