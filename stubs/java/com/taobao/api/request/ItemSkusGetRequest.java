/* Stands in for the Taobao SDK request of taobao.item.skus.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.ItemSkusGetResponse;

public class ItemSkusGetRequest extends TaobaoRequest<ItemSkusGetResponse> {

	public ItemSkusGetRequest() {
		super("taobao.item.skus.get", ItemSkusGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setNumIids(String numIids) {
		put("num_iids", numIids);
	}
}
