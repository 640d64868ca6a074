/* Stands in for the Taobao SDK response of taobao.shop.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.Shop;

public class ShopGetResponse extends TaobaoResponse {

	private Shop shop;

	public Shop getShop() {
		return shop;
	}
}
