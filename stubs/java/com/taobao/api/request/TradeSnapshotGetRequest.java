/* Stands in for the Taobao SDK request of taobao.trade.snapshot.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.TradeSnapshotGetResponse;

public class TradeSnapshotGetRequest extends TaobaoRequest<TradeSnapshotGetResponse> {

	public TradeSnapshotGetRequest() {
		super("taobao.trade.snapshot.get", TradeSnapshotGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setTid(Long tid) {
		put("tid", tid);
	}
}
