/* Stands in for the Taobao SDK request of taobao.logistics.orders.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.LogisticsOrdersGetResponse;
import java.util.Date;

/**
 * Unlike the SDK class, this stub keeps no per-parameter fields or getters; setters reach put and
 * nothing else.
 */
public class LogisticsOrdersGetRequest extends TaobaoRequest<LogisticsOrdersGetResponse> {

	public LogisticsOrdersGetRequest() {
		super("taobao.logistics.orders.get", LogisticsOrdersGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setBuyerNick(String buyerNick) {
		put("buyer_nick", buyerNick);
	}

	public void setStatus(String status) {
		put("status", status);
	}

	public void setSellerConfirm(String sellerConfirm) {
		put("seller_confirm", sellerConfirm);
	}

	public void setReceiverName(String receiverName) {
		put("receiver_name", receiverName);
	}

	public void setFreightPayer(String freightPayer) {
		put("freight_payer", freightPayer);
	}

	public void setType(String type) {
		put("type", type);
	}

	public void setTid(Long tid) {
		put("tid", tid);
	}

	public void setPageNo(Long pageNo) {
		put("page_no", pageNo);
	}

	public void setPageSize(Long pageSize) {
		put("page_size", pageSize);
	}

	public void setStartCreated(Date startCreated) {
		put("start_created", startCreated);
	}

	public void setEndCreated(Date endCreated) {
		put("end_created", endCreated);
	}
}
