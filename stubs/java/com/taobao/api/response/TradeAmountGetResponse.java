/* Stands in for the Taobao SDK response of taobao.trade.amount.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.TradeAmount;

public class TradeAmountGetResponse extends TaobaoResponse {

	private TradeAmount tradeAmount;

	public TradeAmount getTradeAmount() {
		return tradeAmount;
	}
}
