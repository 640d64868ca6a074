/* Stands in for the Taobao SDK request of taobao.huabao.posters.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.HuabaoPostersGetResponse;

public class HuabaoPostersGetRequest extends TaobaoRequest<HuabaoPostersGetResponse> {

	public HuabaoPostersGetRequest() {
		super("taobao.huabao.posters.get", HuabaoPostersGetResponse.class);
	}

	public void setChannelId(Long channelId) {
		put("channel_id", channelId);
	}

	public void setPageSize(Long pageSize) {
		put("page_size", pageSize);
	}

	public void setPageNo(Long pageNo) {
		put("page_no", pageNo);
	}
}
