/* Stands in for the Taobao SDK response of taobao.sellercats.list.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.SellerCat;
import java.util.List;

public class SellercatsListGetResponse extends TaobaoResponse {

	private List<SellerCat> sellerCats;

	public List<SellerCat> getSellerCats() {
		return sellerCats;
	}
}
