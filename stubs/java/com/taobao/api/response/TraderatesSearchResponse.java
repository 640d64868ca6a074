/* Stands in for the Taobao SDK response of taobao.traderates.search: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.TradeRate;
import java.util.List;

public class TraderatesSearchResponse extends TaobaoResponse {

	private List<TradeRate> tradeRates;
	private Long totalResults;

	public List<TradeRate> getTradeRates() {
		return tradeRates;
	}

	public Long getTotalResults() {
		return totalResults;
	}
}
