/*
 * Wraps four Taobaoke calls of the Taobao open platform SDK as static methods: item link
 * conversion, item detail lookup, item search and shop search. Each full-argument method builds an
 * SDK request and fills in a default field list when the caller gives none. It copies only
 * non-null arguments and map entries onto the request and executes it through the client returned
 * by OpenServiceClient.getClientAdapter(). On success it returns a TwoTuples holding the result
 * list and the total count; on failure it throws ApiException. The shorter overloads forward to
 * the full versions, passing null for the parameters they omit.
 */
package com.torsavio.api.core;

import com.torsavio.api.domain.TwoTuples;
import com.taobao.api.ApiException;
import com.taobao.api.domain.TaobaokeItem;
import com.taobao.api.domain.TaobaokeItemDetail;
import com.taobao.api.domain.TaobaokeShop;
import com.taobao.api.request.TaobaokeItemsConvertRequest;
import com.taobao.api.request.TaobaokeItemsDetailGetRequest;
import com.taobao.api.request.TaobaokeItemsGetRequest;
import com.taobao.api.request.TaobaokeShopsGetRequest;
import com.taobao.api.response.TaobaokeItemsConvertResponse;
import com.taobao.api.response.TaobaokeItemsDetailGetResponse;
import com.taobao.api.response.TaobaokeItemsGetResponse;
import com.taobao.api.response.TaobaokeShopsGetResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品搜索
 * 
 * 
 */
public class TaokeDomainApi {

	/**
	 * 淘宝客商品转换 <br>
	 * 
	 * @return 一个二元组 包含:结果集(List<TaobaokeItem>), Long 搜索到的总数量
	 */
	public static TwoTuples getTaobaokeItemsConvert(String fields, String nick, String outerCode, String numIids,
			Long pid, Boolean isMobile) throws ApiException {
		TaobaokeItemsConvertRequest request = new TaobaokeItemsConvertRequest();
		// A null, empty or whitespace-only fields value (trim makes "  " count as blank) is
		// replaced by this default list, so a request never goes out without fields.
		fields = (fields == null || fields.trim().equals("")) ? "num_iid,title,nick,pic_url,price,"
				+ "click_url,commission,commission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume" : fields;
		request.setFields(fields);
		// Each optional argument is set only when non-null, so null means "not given" and the
		// request is left without that parameter.
		if (nick != null)
			request.setNick(nick);
		if (outerCode != null)
			request.setOuterCode(outerCode);
		if (numIids != null)
			request.setNumIids(numIids);
		if (pid != null)
			request.setPid(pid);
		// Unlike the other arguments, isMobile is always sent, with null treated as false.
		if(isMobile != null){
			request.setIsMobile(isMobile);
		}else{
			request.setIsMobile(false);
		}
		// No try block surrounds the call, so any exception thrown by execute passes straight to
		// the caller.
		TaobaokeItemsConvertResponse response = OpenServiceClient.getClientAdapter().execute(request);
		if (response.isSuccess()) {
			List<TaobaokeItem> taobaokeItems = response.getTaobaokeItems();
			Long totalResults = response.getTotalResults();
			return new TwoTuples<List<TaobaokeItem>, Long> (taobaokeItems, totalResults);
		} else {
			// The sub code is preferred over the message: a failed response with both yields an
			// ApiException whose message is the sub code, and the message is used only when the
			// sub code is null.
			if (null == response.getSubCode())
				throw new ApiException(response.getMsg());
			throw new ApiException(response.getSubCode());
		}
	}

	/**
	 * 淘宝客商品转换 <br>
	 * @return 一个二元组 包含:结果集(List<TaobaokeItem>), Long 搜索到的总数量
	 */
	public static TwoTuples getTaobaokeItemsConvert(String fields, String nick, String numIids) throws ApiException {
		// Forwards with outerCode, pid and isMobile null, so the request goes out with isMobile
		// false. A literal null third argument does not compile here, because the (String, String,
		// Long) overload matches as well.
		return getTaobaokeItemsConvert(fields, nick, null, numIids, null, null);
	}

	/**
	 * 淘宝客商品转换 <br>
	 * @return 一个二元组 包含:结果集(List<TaobaokeItem>), Long 搜索到的总数量
	 */
	public static TwoTuples getTaobaokeItemsConvert(String fields, String numIids, Long pid) throws ApiException {
		// Forwards with nick, outerCode and isMobile null; the pid overload differs from the nick
		// one only by the Long type of its third parameter.
		return getTaobaokeItemsConvert(fields, null, null, numIids, pid, null);
	}

	/**
	 * 淘宝客商品详情获取
	 * @return 一个二元组 包含:结果集(List<TaobaokeItemDetail>), Long 搜索到的总数量
	 */
	public static TwoTuples getTaobaokeItemDetail(String fields, String numIids, String nick, String outerCode, Long pid)
			throws ApiException {
		// The detail request has no isMobile setting, so this method does not take that flag at
		// all.
		TaobaokeItemsDetailGetRequest request = new TaobaokeItemsDetailGetRequest();

		// The default detail field list is wider than the search list, adding description,
		// property, image, fee and listing-time fields.
		fields = (fields == null || fields.trim().equals("")) ? "click_url,shop_click_url,seller_credit_score,"
				+ "detail_url,num_iid,title,nick,type,desc,props_name,"
				+ "pic_url,num,valid_thru,list_time,delist_time,location,"
				+ "price,post_fee,express_fee,ems_fee,has_invoice,"
				+ "has_showcase,item_img,prop_img,volume" : fields;
		request.setFields(fields);
		if (numIids != null)
			request.setNumIids(numIids);
		if (nick != null)
			request.setNick(nick);
		if (outerCode != null)
			request.setOuterCode(outerCode);
		if (pid != null)
			request.setPid(pid);
		TaobaokeItemsDetailGetResponse response = OpenServiceClient.getClientAdapter().execute(request);
		if (response.isSuccess()) {
			List<TaobaokeItemDetail> taobaokeItemDetails = response.getTaobaokeItemDetails();
			Long totalResults = response.getTotalResults();
			return new TwoTuples<List<TaobaokeItemDetail>, Long>(taobaokeItemDetails, totalResults);
		} else {
			if (null == response.getSubCode())
				throw new ApiException(response.getMsg());
			throw new ApiException(response.getSubCode());
		}
	}

	/**
	 * 淘宝客商品详情获取
	 * @return 一个二元组 包含:结果集(List<TaobaokeItemDetail>), Long 搜索到的总数量
	 */
	public static TwoTuples getTaobaokeItemDetail(String fields, String numIid, String nick) throws ApiException {
		// The single numIid argument is passed through unchanged as the numIids value of the full
		// method.
		return getTaobaokeItemDetail(fields, numIid, nick, null, null);
	}

	/**
	 * 淘宝客商品详情获取
	 * @return 一个二元组 包含:结果集(List<TaobaokeItemDetail>), Long 搜索到的总数量
	 */
	public static TwoTuples getTaobaokeItemDetail(String fields, String numIid, Long pid) throws ApiException {
		return getTaobaokeItemDetail(fields, numIid, null, null, pid);
	}

	/**
	 * 淘宝客商品查询
	 * @return 一个二元组 包含:结果集(List<TaobaokeItem>), Long 搜索到的总数量
	 */
	public static TwoTuples getTaobaokeItems(String fields, String nick, String pid, String keyword, Long cid, Map params)
			throws ApiException {

		List<TaobaokeItem> taobaokeItems = new ArrayList<TaobaokeItem>();

		// A null params map is swapped for an empty one, so every lookup below returns null and
		// each default branch applies.
		if (params == null)
			params = new HashMap();

		TaobaokeItemsGetRequest request = new TaobaokeItemsGetRequest();

		fields = (fields == null || fields.trim().equals("")) ? "num_iid,title,nick,pic_url,price,click_url,commission,commission_rate,"
				+ "commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume"
				: fields;
		request.setFields(fields);
		if (nick != null)
			request.setNick(nick);
		if (pid != null)
			request.setPid(pid);
		if (keyword != null)
			request.setKeyword(keyword);
		if (cid != null)
			request.setCid(cid);
		// Optional filters are read by fixed string keys and cast to String, so a value of another
		// type in the map throws ClassCastException here rather than being converted.
		if (params.get("startPrice") != null)
			request.setStartPrice((String) params.get("startPrice"));
		if (params.get("endPrice") != null)
			request.setEndPrice((String) params.get("endPrice"));
		if (params.get("autoSend") != null)
			request.setAutoSend((String) params.get("autoSend"));
		// The map key locationCity feeds the request's area setting; the key name does not match
		// the setter.
		if (params.get("locationCity") != null)
			request.setArea((String) params.get("locationCity"));
		if (params.get("startCredit") != null)
			request.setStartCredit((String) params.get("startCredit"));
		if (params.get("endCredit") != null)
			request.setEndCredit((String) params.get("endCredit"));
		if (params.get("sort") != null)
			request.setSort((String) params.get("sort"));
		if (params.get("guarantee") != null)
			request.setGuarantee((String) params.get("guarantee"));
		if (params.get("startCommissionRate") != null)
			request.setStartCommissionRate((String) params.get("startCommissionRate"));
		if (params.get("endCommissionRate") != null)
			request.setEndCommissionRate((String) params.get("endCommissionRate"));
		if (params.get("startCommissionNum") != null)
			request.setStartCommissionNum((String) params.get("startCommissionNum"));
		if (params.get("endCommissionNum") != null)
			request.setEndCommissionNum((String) params.get("endCommissionNum"));
		if (params.get("startTotalnum") != null)
			request.setStartTotalnum((String) params.get("startTotalnum"));
		if (params.get("endTotalnum") != null)
			request.setEndTotalnum((String) params.get("endTotalnum"));
		if (params.get("cashCoupon") != null)
			request.setCashCoupon((String) params.get("cashCoupon"));
		if (params.get("vipCard") != null)
			request.setVipCard((String) params.get("vipCard"));
		// Absent overseasItem is sent as the string "false" instead of being left out of the
		// request.
		if (params.get("overseasItem") != null)
			request.setOverseasItem((String) params.get("overseasItem"));
		else
			request.setOverseasItem("false");
		if (params.get("sevendaysReturn") != null)
			request.setSevendaysReturn((String) params.get("sevendaysReturn"));
		if (params.get("realDescribe") != null)
			request.setRealDescribe((String) params.get("realDescribe"));
		if (params.get("onemonthRepair") != null)
			request.setOnemonthRepair((String) params.get("onemonthRepair"));
		if (params.get("cashOndelivery") != null)
			request.setCashOndelivery((String) params.get("cashOndelivery"));
		if (params.get("mallItem") != null)
			request.setMallItem((String) params.get("mallItem"));
		// pageNo and pageSize are cast to Long, so an Integer stored under these keys fails with
		// ClassCastException. A missing pageSize defaults to 40 and a missing pageNo is left
		// unset.
		if (params.get("pageNo") != null)
			request.setPageNo((Long) params.get("pageNo"));
		if (params.get("pageSize") != null)
			request.setPageSize((Long) params.get("pageSize"));
		else
			request.setPageSize(40L);

		// outerCode comes from the map here, whereas the convert and detail methods take it as a
		// direct argument.
		if (params.get("outerCode") != null)
			request.setOuterCode((String) params.get("outerCode"));
		
		// isMobile must be stored as a Boolean; when absent it is sent as false, as in the convert
		// method.
		if(params.get("isMobile") != null){
			request.setIsMobile((Boolean)params.get("isMobile"));
		}else{
			request.setIsMobile(false);
		}

		TaobaokeItemsGetResponse response = OpenServiceClient.getClientAdapter().execute(request);
		if (response.isSuccess()) {
			taobaokeItems = response.getTaobaokeItems();
			Long totalResults = response.getTotalResults();
			return new TwoTuples<List<TaobaokeItem>, Long>(taobaokeItems, totalResults);
		} else {
			if (null == response.getSubCode())
				throw new ApiException(response.getMsg());
			throw new ApiException(response.getSubCode());
		}
	}

	/**
	 * 淘宝客商品查询
	 * @return 一个二元组 包含:结果集(List<TaobaokeItem>), Long 搜索到的总数量
	 */
	public static TwoTuples getTaobaokeItems(String fields, String nick, String pid, String keyword) throws ApiException {
		// Forwards with cid and params null, so all map-driven defaults apply (pageSize 40,
		// overseasItem "false", isMobile false).
		return getTaobaokeItems(fields, nick, pid, keyword, null, null);
	}

	/**
	 * 淘宝客商品查询
	 * @return 一个二元组 包含:结果集(List<TaobaokeItem>), Long 搜索到的总数量
	 */
	public static TwoTuples getTaobaokeItems(String fields, String nick, String pid, Long cid) throws ApiException {
		// Same as the keyword overload but filtering by category; passing a literal null as the
		// fourth argument is ambiguous between the two.
		return getTaobaokeItems(fields, nick, pid, null, cid, null);
	}

	/**
	 * 淘宝客商品查询
	 * @return 一个二元组 包含:结果集(List<TaobaokeItem>), Long 搜索到的总数量
	 */
	public static TwoTuples getTaobaokeItems(String fields, String nick, String keyword) throws ApiException {
		// Three-argument form without pid; a literal null third argument is ambiguous with the
		// Long cid overload below.
		return getTaobaokeItems(fields, nick, null, keyword, null, null);
	}

	/**
	 * 淘宝客商品查询
	 * @return 一个二元组 包含:结果集(List<TaobaokeItem>), Long 搜索到的总数量
	 */
	public static TwoTuples getTaobaokeItems(String fields, String nick, Long cid) throws ApiException {
		// Category search without pid or keyword, with all map defaults applied.
		return getTaobaokeItems(fields, nick, null, null, cid, null);
	}

	/**
	 * 淘宝客店铺查询
	 * @return 一个二元组 包含:返回淘宝客店铺的数据集合(List<TaobaokeShop>), Long 返回的总记录数
	 */
	public static TwoTuples getTaobaokeShops(String fields, String nick, Long pid, String keyword, Long cid, Map params)
			throws ApiException {

		List<TaobaokeShop> taobaokeShops = new ArrayList<TaobaokeShop>();

		TaobaokeShopsGetRequest request = new TaobaokeShopsGetRequest();

		// The default shop field list is used under the same blank rule as the item methods.
		fields = (fields == null || fields.trim().equals("")) ? "user_id, click_url, shop_title, commission_rate, "
				+ "seller_credit, shop_type, auction_count, total_auction" : fields;
		request.setFields(fields);
		if (nick != null)
			request.setNick(nick);
		// pid is a Long here, whereas the item search takes it as a String.
		if (pid != null)
			request.setPid(pid);
		if (keyword != null)
			request.setKeyword(keyword);
		if (cid != null)
			request.setCid(cid);

		// params is read directly in this method, so callers must pass a map, even an empty one.
		if (params.get("startCredit") != null)
			request.setStartCredit((String) params.get("startCredit"));
		if (params.get("endCredit") != null)
			request.setEndCredit((String) params.get("endCredit"));
		// The map keys startCommissionRate and endCommissionRate feed the lowercase-rate setters
		// of the shop request.
		if (params.get("startCommissionRate") != null)
			request.setStartCommissionrate((String) params.get("startCommissionRate"));
		if (params.get("endCommissionRate") != null)
			request.setEndCommissionrate((String) params.get("endCommissionRate"));
		// The keys start_totalaction and end_totalaction use underscore style and set the
		// auction-count range.
		if (params.get("start_totalaction") != null)
			request.setStartAuctioncount((String) params.get("start_totalaction"));
		if (params.get("end_totalaction") != null)
			request.setEndAuctioncount((String) params.get("end_totalaction"));
		// onlyMall must be stored as a Boolean, unlike the String-valued filters above.
		if (params.get("onlyMall") != null)
			request.setOnlyMall((Boolean) params.get("onlyMall"));
		if (params.get("pageNo") != null)
			request.setPageNo((Long) params.get("pageNo"));
		// As in item search, the page size defaults to 40 when absent and pageNo is left unset.
		if (params.get("pageSize") != null)
			request.setPageSize((Long) params.get("pageSize"));
		else
			request.setPageSize(40L);

		if (params.get("outerCode") != null)
			request.setOuterCode((String) params.get("outerCode"));
		TaobaokeShopsGetResponse response = OpenServiceClient.getClientAdapter().execute(request);
		if (response.isSuccess()) {
			taobaokeShops = response.getTaobaokeShops();
			Long totalResults = response.getTotalResults();
			return new TwoTuples<List<TaobaokeShop>, Long>(taobaokeShops, totalResults);
		} else {
			// Errors follow the same rule as the other methods: the sub code wins over the
			// message.
			if (null == response.getSubCode())
				throw new ApiException(response.getMsg());
			throw new ApiException(response.getSubCode());
		}
	}

}
