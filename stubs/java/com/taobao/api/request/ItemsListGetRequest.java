/* Stands in for the Taobao SDK request of taobao.items.list.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.ItemsListGetResponse;

public class ItemsListGetRequest extends TaobaoRequest<ItemsListGetResponse> {

	public ItemsListGetRequest() {
		super("taobao.items.list.get", ItemsListGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setNumIids(String numIids) {
		put("num_iids", numIids);
	}
}
