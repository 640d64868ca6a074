/* Stands in for the Taobao SDK request of taobao.huabao.poster.goodsinfo.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.HuabaoPosterGoodsinfoGetResponse;

public class HuabaoPosterGoodsinfoGetRequest extends TaobaoRequest<HuabaoPosterGoodsinfoGetResponse> {

	public HuabaoPosterGoodsinfoGetRequest() {
		super("taobao.huabao.poster.goodsinfo.get", HuabaoPosterGoodsinfoGetResponse.class);
	}

	public void setPosterId(Long posterId) {
		put("poster_id", posterId);
	}
}
