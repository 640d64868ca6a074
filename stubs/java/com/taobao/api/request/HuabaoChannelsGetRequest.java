/* Stands in for the Taobao SDK request of taobao.huabao.channels.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.HuabaoChannelsGetResponse;

public class HuabaoChannelsGetRequest extends TaobaoRequest<HuabaoChannelsGetResponse> {

	public HuabaoChannelsGetRequest() {
		super("taobao.huabao.channels.get", HuabaoChannelsGetResponse.class);
	}
}
