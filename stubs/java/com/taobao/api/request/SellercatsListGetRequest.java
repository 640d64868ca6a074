/* Stands in for the Taobao SDK request of taobao.sellercats.list.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.SellercatsListGetResponse;

public class SellercatsListGetRequest extends TaobaoRequest<SellercatsListGetResponse> {

	public SellercatsListGetRequest() {
		super("taobao.sellercats.list.get", SellercatsListGetResponse.class);
	}

	public void setNick(String nick) {
		put("nick", nick);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}
}
