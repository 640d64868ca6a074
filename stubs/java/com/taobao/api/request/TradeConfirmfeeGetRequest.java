/* Stands in for the Taobao SDK request of taobao.trade.confirmfee.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.TradeConfirmfeeGetResponse;

public class TradeConfirmfeeGetRequest extends TaobaoRequest<TradeConfirmfeeGetResponse> {

	public TradeConfirmfeeGetRequest() {
		super("taobao.trade.confirmfee.get", TradeConfirmfeeGetResponse.class);
	}

	public void setIsDetail(String isDetail) {
		put("is_detail", isDetail);
	}

	public void setTid(Long tid) {
		put("tid", tid);
	}
}
