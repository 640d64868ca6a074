/* Stands in for the Taobao SDK request of taobao.huabao.poster.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.HuabaoPosterGetResponse;

public class HuabaoPosterGetRequest extends TaobaoRequest<HuabaoPosterGetResponse> {

	public HuabaoPosterGetRequest() {
		super("taobao.huabao.poster.get", HuabaoPosterGetResponse.class);
	}

	public void setPosterId(Long posterId) {
		put("poster_id", posterId);
	}
}
