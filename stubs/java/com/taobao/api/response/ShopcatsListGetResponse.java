/* Stands in for the Taobao SDK response of taobao.shopcats.list.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.ShopCat;
import java.util.List;

public class ShopcatsListGetResponse extends TaobaoResponse {

	private List<ShopCat> shopCats;

	public List<ShopCat> getShopCats() {
		return shopCats;
	}
}
