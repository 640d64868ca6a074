/* Stands in for the Taobao SDK response of taobao.item.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.Item;

public class ItemGetResponse extends TaobaoResponse {

	private Item item;

	public Item getItem() {
		return item;
	}
}
