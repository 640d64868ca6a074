/* Stands in for the Taobao SDK request of taobao.itemcats.authorize.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.ItemcatsAuthorizeGetResponse;

public class ItemcatsAuthorizeGetRequest extends TaobaoRequest<ItemcatsAuthorizeGetResponse> {

	public ItemcatsAuthorizeGetRequest() {
		super("taobao.itemcats.authorize.get", ItemcatsAuthorizeGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}
}
