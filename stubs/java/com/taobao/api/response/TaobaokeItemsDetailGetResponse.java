/* Stands in for the Taobao SDK response of taobao.taobaoke.items.detail.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.TaobaokeItemDetail;
import java.util.List;

public class TaobaokeItemsDetailGetResponse extends TaobaoResponse {

	private List<TaobaokeItemDetail> taobaokeItemDetails;
	private Long totalResults;

	public List<TaobaokeItemDetail> getTaobaokeItemDetails() {
		return taobaokeItemDetails;
	}

	public Long getTotalResults() {
		return totalResults;
	}
}
