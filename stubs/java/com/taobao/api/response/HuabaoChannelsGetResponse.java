/* Stands in for the Taobao SDK response of taobao.huabao.channels.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.PosterChannel;
import java.util.List;

public class HuabaoChannelsGetResponse extends TaobaoResponse {

	private List<PosterChannel> channels;

	public List<PosterChannel> getChannels() {
		return channels;
	}
}
