/* Stands in for the Taobao SDK response of taobao.item.skus.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.Sku;
import java.util.List;

public class ItemSkusGetResponse extends TaobaoResponse {

	private List<Sku> skus;

	public List<Sku> getSkus() {
		return skus;
	}
}
