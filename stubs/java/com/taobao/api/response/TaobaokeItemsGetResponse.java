/* Stands in for the Taobao SDK response of taobao.taobaoke.items.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.TaobaokeItem;
import java.util.List;

public class TaobaokeItemsGetResponse extends TaobaoResponse {

	private List<TaobaokeItem> taobaokeItems;
	private Long totalResults;

	public List<TaobaokeItem> getTaobaokeItems() {
		return taobaokeItems;
	}

	public Long getTotalResults() {
		return totalResults;
	}
}
