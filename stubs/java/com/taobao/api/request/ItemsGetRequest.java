/* Stands in for the Taobao SDK request of taobao.items.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.ItemsGetResponse;

/**
 * Unlike the SDK class, this stub declares no per-parameter fields or getters; each setter only
 * passes its value, null included, to put under a fixed key.
 */
public class ItemsGetRequest extends TaobaoRequest<ItemsGetResponse> {

	public ItemsGetRequest() {
		super("taobao.items.get", ItemsGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setQ(String q) {
		put("q", q);
	}

	public void setNicks(String nicks) {
		put("nicks", nicks);
	}

	public void setProps(String props) {
		put("props", props);
	}

	public void setOrderBy(String orderBy) {
		put("order_by", orderBy);
	}

	public void setLocationState(String locationState) {
		put("location_state", locationState);
	}

	public void setLocationCity(String locationCity) {
		put("location_city", locationCity);
	}

	public void setStuffStatus(String stuffStatus) {
		put("stuff_status", stuffStatus);
	}

	public void setPromotedService(String promotedService) {
		put("promoted_service", promotedService);
	}

	public void setCid(Long cid) {
		put("cid", cid);
	}

	public void setProductId(Long productId) {
		put("product_id", productId);
	}

	public void setPageNo(Long pageNo) {
		put("page_no", pageNo);
	}

	public void setStartScore(Long startScore) {
		put("start_score", startScore);
	}

	public void setEndScore(Long endScore) {
		put("end_score", endScore);
	}

	public void setStartVolume(Long startVolume) {
		put("start_volume", startVolume);
	}

	public void setEndVolume(Long endVolume) {
		put("end_volume", endVolume);
	}

	public void setStartPrice(Long startPrice) {
		put("start_price", startPrice);
	}

	public void setEndPrice(Long endPrice) {
		put("end_price", endPrice);
	}

	public void setPageSize(Long pageSize) {
		put("page_size", pageSize);
	}

	public void setWwStatus(Boolean wwStatus) {
		put("ww_status", wwStatus);
	}

	public void setPostFree(Boolean postFree) {
		put("post_free", postFree);
	}

	public void setIs3D(Boolean is3D) {
		put("is3_d", is3D);
	}

	public void setOneStation(Boolean oneStation) {
		put("one_station", oneStation);
	}

	public void setIsCod(Boolean isCod) {
		put("is_cod", isCod);
	}

	public void setIsMall(Boolean isMall) {
		put("is_mall", isMall);
	}

	public void setIsPrepay(Boolean isPrepay) {
		put("is_prepay", isPrepay);
	}

	public void setGenuineSecurity(Boolean genuineSecurity) {
		put("genuine_security", genuineSecurity);
	}
}
