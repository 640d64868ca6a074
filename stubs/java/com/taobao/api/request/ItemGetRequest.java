/* Stands in for the Taobao SDK request of taobao.item.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.ItemGetResponse;

public class ItemGetRequest extends TaobaoRequest<ItemGetResponse> {

	public ItemGetRequest() {
		super("taobao.item.get", ItemGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setNumIid(Long numIid) {
		put("num_iid", numIid);
	}
}
