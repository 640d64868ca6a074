/* Stands in for the Taobao SDK request of taobao.trades.bought.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.TradesBoughtGetResponse;
import java.util.Date;

/**
 * Setters only put values by parameter name; unlike the SDK class, no field or getter keeps them.
 */
public class TradesBoughtGetRequest extends TaobaoRequest<TradesBoughtGetResponse> {

	public TradesBoughtGetRequest() {
		super("taobao.trades.bought.get", TradesBoughtGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setStatus(String status) {
		put("status", status);
	}

	public void setSellerNick(String sellerNick) {
		put("seller_nick", sellerNick);
	}

	public void setType(String type) {
		put("type", type);
	}

	public void setRateStatus(String rateStatus) {
		put("rate_status", rateStatus);
	}

	public void setStartCreated(Date startCreated) {
		put("start_created", startCreated);
	}

	public void setEndCreated(Date endCreated) {
		put("end_created", endCreated);
	}

	public void setPageNo(Long pageNo) {
		put("page_no", pageNo);
	}

	public void setPageSize(Long pageSize) {
		put("page_size", pageSize);
	}
}
