/* Stands in for the Taobao SDK request of taobao.shop.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.ShopGetResponse;

public class ShopGetRequest extends TaobaoRequest<ShopGetResponse> {

	public ShopGetRequest() {
		super("taobao.shop.get", ShopGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setNick(String nick) {
		put("nick", nick);
	}
}
