/* Stands in for the Taobao SDK request of taobao.shopcats.list.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.ShopcatsListGetResponse;

public class ShopcatsListGetRequest extends TaobaoRequest<ShopcatsListGetResponse> {

	public ShopcatsListGetRequest() {
		super("taobao.shopcats.list.get", ShopcatsListGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}
}
