/* Stands in for the Taobao SDK request of taobao.items.onsale.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.ItemsOnsaleGetResponse;
import java.util.Date;

/**
 * The SDK class stores each setter's value in a field readable by a getter; this stub has neither
 * and calls put alone.
 */
public class ItemsOnsaleGetRequest extends TaobaoRequest<ItemsOnsaleGetResponse> {

	public ItemsOnsaleGetRequest() {
		super("taobao.items.onsale.get", ItemsOnsaleGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setQ(String q) {
		put("q", q);
	}

	public void setSellerCids(String sellerCids) {
		put("seller_cids", sellerCids);
	}

	public void setOrderBy(String orderBy) {
		put("order_by", orderBy);
	}

	public void setCid(Long cid) {
		put("cid", cid);
	}

	public void setPageNo(Long pageNo) {
		put("page_no", pageNo);
	}

	public void setPageSize(Long pageSize) {
		put("page_size", pageSize);
	}

	public void setHasDiscount(Boolean hasDiscount) {
		put("has_discount", hasDiscount);
	}

	public void setHasShowcase(Boolean hasShowcase) {
		put("has_showcase", hasShowcase);
	}

	public void setIsTaobao(Boolean isTaobao) {
		put("is_taobao", isTaobao);
	}

	public void setIsEx(Boolean isEx) {
		put("is_ex", isEx);
	}

	public void setStartModified(Date startModified) {
		put("start_modified", startModified);
	}

	public void setEndModified(Date endModified) {
		put("end_modified", endModified);
	}
}
