/* Stands in for the Taobao SDK response of taobao.taobaoke.shops.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.TaobaokeShop;
import java.util.List;

public class TaobaokeShopsGetResponse extends TaobaoResponse {

	private List<TaobaokeShop> taobaokeShops;
	private Long totalResults;

	public List<TaobaokeShop> getTaobaokeShops() {
		return taobaokeShops;
	}

	public Long getTotalResults() {
		return totalResults;
	}
}
