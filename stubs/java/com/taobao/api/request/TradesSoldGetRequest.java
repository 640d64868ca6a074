/* Stands in for the Taobao SDK request of taobao.trades.sold.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.TradesSoldGetResponse;
import java.util.Date;

/**
 * Each setter just puts its value by parameter name, with no field or getter as the SDK class has.
 */
public class TradesSoldGetRequest extends TaobaoRequest<TradesSoldGetResponse> {

	public TradesSoldGetRequest() {
		super("taobao.trades.sold.get", TradesSoldGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setStatus(String status) {
		put("status", status);
	}

	public void setBuyerNick(String buyerNick) {
		put("buyer_nick", buyerNick);
	}

	public void setType(String type) {
		put("type", type);
	}

	public void setRateStatus(String rateStatus) {
		put("rate_status", rateStatus);
	}

	public void setTag(String tag) {
		put("tag", tag);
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
