/* Stands in for the Taobao SDK request of taobao.huabao.specialposters.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.HuabaoSpecialpostersGetResponse;

public class HuabaoSpecialpostersGetRequest extends TaobaoRequest<HuabaoSpecialpostersGetResponse> {

	public HuabaoSpecialpostersGetRequest() {
		super("taobao.huabao.specialposters.get", HuabaoSpecialpostersGetResponse.class);
	}

	public void setChannelIds(String channelIds) {
		put("channel_ids", channelIds);
	}

	public void setType(String type) {
		put("type", type);
	}
}
