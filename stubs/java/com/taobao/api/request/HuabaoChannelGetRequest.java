/* Stands in for the Taobao SDK request of taobao.huabao.channel.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.HuabaoChannelGetResponse;

public class HuabaoChannelGetRequest extends TaobaoRequest<HuabaoChannelGetResponse> {

	public HuabaoChannelGetRequest() {
		super("taobao.huabao.channel.get", HuabaoChannelGetResponse.class);
	}

	public void setChannelId(Long channelId) {
		put("channel_id", channelId);
	}
}
