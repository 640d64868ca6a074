/* Stands in for the Taobao SDK response of taobao.items.search: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.ItemSearch;

public class ItemsSearchResponse extends TaobaoResponse {

	private ItemSearch itemSearch;
	private Long totalResults;

	public ItemSearch getItemSearch() {
		return itemSearch;
	}

	public Long getTotalResults() {
		return totalResults;
	}
}
