/* Stands in for the Taobao SDK response of taobao.trades.bought.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.Trade;
import java.util.List;

public class TradesBoughtGetResponse extends TaobaoResponse {

	private List<Trade> trades;
	private Long totalResults;

	public List<Trade> getTrades() {
		return trades;
	}

	public Long getTotalResults() {
		return totalResults;
	}
}
