/* Stands in for the Taobao SDK response of taobao.trade.confirmfee.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.TradeConfirmFee;

public class TradeConfirmfeeGetResponse extends TaobaoResponse {

	private TradeConfirmFee tradeConfirmFee;

	public TradeConfirmFee getTradeConfirmFee() {
		return tradeConfirmFee;
	}
}
