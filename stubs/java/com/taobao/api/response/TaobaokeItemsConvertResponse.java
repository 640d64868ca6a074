/* Stands in for the Taobao SDK response of taobao.taobaoke.items.convert: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.TaobaokeItem;
import java.util.List;

public class TaobaokeItemsConvertResponse extends TaobaoResponse {

	private List<TaobaokeItem> taobaokeItems;
	private Long totalResults;

	public List<TaobaokeItem> getTaobaokeItems() {
		return taobaokeItems;
	}

	public Long getTotalResults() {
		return totalResults;
	}
}
