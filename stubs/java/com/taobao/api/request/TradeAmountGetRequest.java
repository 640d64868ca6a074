/* Stands in for the Taobao SDK request of taobao.trade.amount.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.TradeAmountGetResponse;

public class TradeAmountGetRequest extends TaobaoRequest<TradeAmountGetResponse> {

	public TradeAmountGetRequest() {
		super("taobao.trade.amount.get", TradeAmountGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setTid(Long tid) {
		put("tid", tid);
	}
}
