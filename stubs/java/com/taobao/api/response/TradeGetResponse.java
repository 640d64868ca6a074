/* Stands in for the Taobao SDK response of taobao.trade.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.Trade;

public class TradeGetResponse extends TaobaoResponse {

	private Trade trade;

	public Trade getTrade() {
		return trade;
	}
}
