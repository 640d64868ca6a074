/* Stands in for the Taobao SDK request of taobao.trade.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.TradeGetResponse;

public class TradeGetRequest extends TaobaoRequest<TradeGetResponse> {

	public TradeGetRequest() {
		super("taobao.trade.get", TradeGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setTid(Long tid) {
		put("tid", tid);
	}
}
