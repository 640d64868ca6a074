/* Stands in for the Taobao SDK request of taobao.shop.remainshowcase.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.ShopRemainshowcaseGetResponse;

public class ShopRemainshowcaseGetRequest extends TaobaoRequest<ShopRemainshowcaseGetResponse> {

	public ShopRemainshowcaseGetRequest() {
		super("taobao.shop.remainshowcase.get", ShopRemainshowcaseGetResponse.class);
	}
}
