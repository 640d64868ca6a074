/* Stands in for the Taobao SDK request of taobao.taobaoke.shops.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.TaobaokeShopsGetResponse;

/**
 * Each setter only puts its value under the parameter name; the SDK class also keeps every value
 * in a field with a getter, which this stub lacks.
 */
public class TaobaokeShopsGetRequest extends TaobaoRequest<TaobaokeShopsGetResponse> {

	public TaobaokeShopsGetRequest() {
		super("taobao.taobaoke.shops.get", TaobaokeShopsGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setNick(String nick) {
		put("nick", nick);
	}

	public void setKeyword(String keyword) {
		put("keyword", keyword);
	}

	public void setStartCredit(String startCredit) {
		put("start_credit", startCredit);
	}

	public void setEndCredit(String endCredit) {
		put("end_credit", endCredit);
	}

	public void setStartCommissionrate(String startCommissionrate) {
		put("start_commissionrate", startCommissionrate);
	}

	public void setEndCommissionrate(String endCommissionrate) {
		put("end_commissionrate", endCommissionrate);
	}

	public void setStartAuctioncount(String startAuctioncount) {
		put("start_auctioncount", startAuctioncount);
	}

	public void setEndAuctioncount(String endAuctioncount) {
		put("end_auctioncount", endAuctioncount);
	}

	public void setOuterCode(String outerCode) {
		put("outer_code", outerCode);
	}

	public void setPid(Long pid) {
		put("pid", pid);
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

	public void setOnlyMall(Boolean onlyMall) {
		put("only_mall", onlyMall);
	}
}
