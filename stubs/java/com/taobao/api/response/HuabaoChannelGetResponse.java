/* Stands in for the Taobao SDK response of taobao.huabao.channel.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.PosterChannel;

public class HuabaoChannelGetResponse extends TaobaoResponse {

	private PosterChannel channel;

	public PosterChannel getChannel() {
		return channel;
	}
}
