/* Stands in for the Taobao SDK response of taobao.itemcats.authorize.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.SellerAuthorize;

public class ItemcatsAuthorizeGetResponse extends TaobaoResponse {

	private SellerAuthorize sellerAuthorize;

	public SellerAuthorize getSellerAuthorize() {
		return sellerAuthorize;
	}
}
