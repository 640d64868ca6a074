/* Stands in for the Taobao SDK request of taobao.taobaoke.items.detail.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.TaobaokeItemsDetailGetResponse;

/**
 * The SDK class stores values in fields with getters; this stub doesn't.
 */
public class TaobaokeItemsDetailGetRequest extends TaobaoRequest<TaobaokeItemsDetailGetResponse> {

	public TaobaokeItemsDetailGetRequest() {
		super("taobao.taobaoke.items.detail.get", TaobaokeItemsDetailGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setNumIids(String numIids) {
		put("num_iids", numIids);
	}

	public void setNick(String nick) {
		put("nick", nick);
	}

	public void setOuterCode(String outerCode) {
		put("outer_code", outerCode);
	}

	public void setPid(Long pid) {
		put("pid", pid);
	}
}
