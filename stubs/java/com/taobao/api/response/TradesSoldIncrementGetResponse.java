/* Stands in for the Taobao SDK response of taobao.trades.sold.increment.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.Trade;
import java.util.List;

public class TradesSoldIncrementGetResponse extends TaobaoResponse {

	private List<Trade> trades;
	private Long totalResults;
	private Boolean hasNext;

	public List<Trade> getTrades() {
		return trades;
	}

	public Long getTotalResults() {
		return totalResults;
	}

	public Boolean getHasNext() {
		return hasNext;
	}
}
