/* Stands in for the Taobao SDK request of taobao.areas.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.AreasGetResponse;

public class AreasGetRequest extends TaobaoRequest<AreasGetResponse> {

	public AreasGetRequest() {
		super("taobao.areas.get", AreasGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}
}
