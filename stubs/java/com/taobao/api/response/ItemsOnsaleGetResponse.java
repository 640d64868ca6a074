/* Stands in for the Taobao SDK response of taobao.items.onsale.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.Item;
import java.util.List;

public class ItemsOnsaleGetResponse extends TaobaoResponse {

	private List<Item> items;
	private Long totalResults;

	public List<Item> getItems() {
		return items;
	}

	public Long getTotalResults() {
		return totalResults;
	}
}
