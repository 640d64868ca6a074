/* Stands in for the Taobao SDK response of taobao.favorite.search: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.CollectItem;
import java.util.List;

public class FavoriteSearchResponse extends TaobaoResponse {

	private List<CollectItem> collectItems;
	private Long totalResults;

	public List<CollectItem> getCollectItems() {
		return collectItems;
	}

	public Long getTotalResults() {
		return totalResults;
	}
}
