/* Stands in for the Taobao SDK response of taobao.items.list.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.Item;
import java.util.List;

public class ItemsListGetResponse extends TaobaoResponse {

	private List<Item> items;

	public List<Item> getItems() {
		return items;
	}
}
