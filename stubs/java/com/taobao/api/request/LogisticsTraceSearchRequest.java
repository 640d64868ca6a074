/* Stands in for the Taobao SDK request of taobao.logistics.trace.search: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.LogisticsTraceSearchResponse;

public class LogisticsTraceSearchRequest extends TaobaoRequest<LogisticsTraceSearchResponse> {

	public LogisticsTraceSearchRequest() {
		super("taobao.logistics.trace.search", LogisticsTraceSearchResponse.class);
	}

	public void setSellerNick(String sellerNick) {
		put("seller_nick", sellerNick);
	}

	public void setTid(Long tid) {
		put("tid", tid);
	}
}
