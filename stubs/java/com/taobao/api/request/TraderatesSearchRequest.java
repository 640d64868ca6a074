/* Stands in for the Taobao SDK request of taobao.traderates.search: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.TraderatesSearchResponse;

public class TraderatesSearchRequest extends TaobaoRequest<TraderatesSearchResponse> {

	public TraderatesSearchRequest() {
		super("taobao.traderates.search", TraderatesSearchResponse.class);
	}

	public void setSellerNick(String sellerNick) {
		put("seller_nick", sellerNick);
	}

	public void setNumIid(Long numIid) {
		put("num_iid", numIid);
	}

	public void setPageNo(Long pageNo) {
		put("page_no", pageNo);
	}

	public void setPageSize(Long pageSize) {
		put("page_size", pageSize);
	}
}
