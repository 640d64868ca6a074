/* Stands in for the Taobao SDK request of taobao.taobaoke.items.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.TaobaokeItemsGetResponse;

/**
 * Each setter only passes its value to put under a fixed key; the SDK class also keeps each of
 * these parameters in a field with a matching getter, none of which this stub declares, so code
 * calling those getters will not compile against it.
 */
public class TaobaokeItemsGetRequest extends TaobaoRequest<TaobaokeItemsGetResponse> {

	public TaobaokeItemsGetRequest() {
		super("taobao.taobaoke.items.get", TaobaokeItemsGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setNick(String nick) {
		put("nick", nick);
	}

	public void setPid(String pid) {
		put("pid", pid);
	}

	public void setKeyword(String keyword) {
		put("keyword", keyword);
	}

	public void setStartPrice(String startPrice) {
		put("start_price", startPrice);
	}

	public void setEndPrice(String endPrice) {
		put("end_price", endPrice);
	}

	public void setAutoSend(String autoSend) {
		put("auto_send", autoSend);
	}

	public void setArea(String area) {
		put("area", area);
	}

	public void setStartCredit(String startCredit) {
		put("start_credit", startCredit);
	}

	public void setEndCredit(String endCredit) {
		put("end_credit", endCredit);
	}

	public void setSort(String sort) {
		put("sort", sort);
	}

	public void setGuarantee(String guarantee) {
		put("guarantee", guarantee);
	}

	public void setStartCommissionRate(String startCommissionRate) {
		put("start_commission_rate", startCommissionRate);
	}

	public void setEndCommissionRate(String endCommissionRate) {
		put("end_commission_rate", endCommissionRate);
	}

	public void setStartCommissionNum(String startCommissionNum) {
		put("start_commission_num", startCommissionNum);
	}

	public void setEndCommissionNum(String endCommissionNum) {
		put("end_commission_num", endCommissionNum);
	}

	public void setStartTotalnum(String startTotalnum) {
		put("start_totalnum", startTotalnum);
	}

	public void setEndTotalnum(String endTotalnum) {
		put("end_totalnum", endTotalnum);
	}

	public void setCashCoupon(String cashCoupon) {
		put("cash_coupon", cashCoupon);
	}

	public void setVipCard(String vipCard) {
		put("vip_card", vipCard);
	}

	public void setOverseasItem(String overseasItem) {
		put("overseas_item", overseasItem);
	}

	public void setSevendaysReturn(String sevendaysReturn) {
		put("sevendays_return", sevendaysReturn);
	}

	public void setRealDescribe(String realDescribe) {
		put("real_describe", realDescribe);
	}

	public void setOnemonthRepair(String onemonthRepair) {
		put("onemonth_repair", onemonthRepair);
	}

	public void setCashOndelivery(String cashOndelivery) {
		put("cash_ondelivery", cashOndelivery);
	}

	public void setMallItem(String mallItem) {
		put("mall_item", mallItem);
	}

	public void setOuterCode(String outerCode) {
		put("outer_code", outerCode);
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

	public void setIsMobile(Boolean isMobile) {
		put("is_mobile", isMobile);
	}
}
