/* Stands in for the Taobao SDK request of taobao.trades.sold.increment.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.TradesSoldIncrementGetResponse;
import java.util.Date;

/**
 * Setters put values by parameter name without the fields and getters the SDK class has, except
 * for use_has_next.
 */
public class TradesSoldIncrementGetRequest extends TaobaoRequest<TradesSoldIncrementGetResponse> {

	public TradesSoldIncrementGetRequest() {
		super("taobao.trades.sold.increment.get", TradesSoldIncrementGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setStatus(String status) {
		put("status", status);
	}

	public void setType(String type) {
		put("type", type);
	}

	public void setTag(String tag) {
		put("tag", tag);
	}

	public void setStartModified(Date startModified) {
		put("start_modified", startModified);
	}

	public void setEndModified(Date endModified) {
		put("end_modified", endModified);
	}

	public void setPageNo(Long pageNo) {
		put("page_no", pageNo);
	}

	public void setPageSize(Long pageSize) {
		put("page_size", pageSize);
	}

	private Boolean useHasNext;

	public void setUseHasNext(Boolean useHasNext) {
		this.useHasNext = useHasNext;
		put("use_has_next", useHasNext);
	}

	public Boolean getUseHasNext() {
		return useHasNext;
	}
}
