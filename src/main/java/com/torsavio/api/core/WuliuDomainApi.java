/*
 * Wraps a set of logistics queries (areas, carrier companies, shipment orders, partner lookups and
 * tracking traces) as static methods over the request and response classes of the open-platform
 * SDK. Each method builds a request and copies onto it only the arguments that are present. It
 * then runs the request through OpenServiceClient.getClientAdapter() and, on success, turns the
 * returned list into an array. The order queries and the trace query pack two results into a
 * TwoTuples. The shorter overloads fill in defaults and delegate to the full form, and no state is
 * kept between calls.
 */
package com.torsavio.api.core;

import com.torsavio.api.domain.TwoTuples;
import com.taobao.api.ApiException;
import com.taobao.api.domain.Area;
import com.taobao.api.domain.LogisticsCompany;
import com.taobao.api.domain.LogisticsPartner;
import com.taobao.api.domain.Shipping;
import com.taobao.api.domain.TransitStepInfo;
import com.taobao.api.request.AreasGetRequest;
import com.taobao.api.request.LogisticsCompaniesGetRequest;
import com.taobao.api.request.LogisticsOrdersDetailGetRequest;
import com.taobao.api.request.LogisticsOrdersGetRequest;
import com.taobao.api.request.LogisticsPartnersGetRequest;
import com.taobao.api.request.LogisticsTraceSearchRequest;
import com.taobao.api.response.AreasGetResponse;
import com.taobao.api.response.LogisticsCompaniesGetResponse;
import com.taobao.api.response.LogisticsOrdersDetailGetResponse;
import com.taobao.api.response.LogisticsOrdersGetResponse;
import com.taobao.api.response.LogisticsPartnersGetResponse;
import com.taobao.api.response.LogisticsTraceSearchResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods; every one that reaches the server turns a failed response into an
 * ApiException instead of returning a partial result.
 */
public class WuliuDomainApi {

	/**
	 * 获取地区编号及名称
	 * @param fields
	 * @return
	 * @throws ApiException
	 */
	public static Area[] getAreas(String fields) throws ApiException{
		// The zero-length array only gives toArray its element type; toArray returns a new array
		// sized to the list, so a list of 34 areas yields a 34-element array.
		Area[] areas = new Area[0];
		AreasGetRequest req = new AreasGetRequest();
		// A null fields leaves the request's field list as the request class sets it.
		if(fields!=null)
			req.setFields(fields);
		AreasGetResponse response = OpenServiceClient.getClientAdapter().execute(req);
		if(response.isSuccess()){
			areas = response.getAreas().toArray(areas);
			return areas;
		}else {
			// The sub-code wins over the message: a failure with a null sub-code reports getMsg(),
			// otherwise only the sub-code is used and the message is dropped.
			if(response.getSubCode()==null)throw new ApiException(response.getMsg());
			throw new ApiException(response.getSubCode());
		}
	}
	
	/**
	 * 获取物流公司信息
	 * @param fields
	 * @param isRecommended
	 * @param orderMode
	 * @return
	 * @throws ApiException
	 */
	public static LogisticsCompany[] getLogisticsCompanies(String fields, Boolean isRecommended, String orderMode)throws ApiException{
		// fields, isRecommended and orderMode each go onto the request only when non-null.
		LogisticsCompany[] logisticsCompanies = new LogisticsCompany[0];
		LogisticsCompaniesGetRequest req = new LogisticsCompaniesGetRequest();
		if(fields!=null)
			req.setFields(fields);
		// Boolean rather than boolean, so that null can mean the flag is left off the request.
		if(isRecommended!=null)
			req.setIsRecommended(isRecommended);
		if(orderMode!=null)
			req.setOrderMode(orderMode);
		LogisticsCompaniesGetResponse response  = OpenServiceClient.getClientAdapter().execute(req);
		if(response.isSuccess()){
			logisticsCompanies = response.getLogisticsCompanies().toArray(logisticsCompanies);
			return logisticsCompanies;
		}else {
			if(response.getSubCode()==null)throw new ApiException(response.getMsg());
			throw new ApiException(response.getSubCode());
		}
	}
	/**
	 * 获取物流公司信息
	 * @param fields
	 * @param orderMode
	 * @return
	 * @throws ApiException
	 */
	public static LogisticsCompany[] getLogisticsCompanies(String fields, String orderMode)throws ApiException{
		// Fixes isRecommended to true; a caller who wants it false or unset must use the
		// three-argument form.
		return getLogisticsCompanies(fields, true, orderMode);
	}
	/**
	 * 获得发货单信息
	 * @param fields 需返回的字段列表
	 * @param params 请求参数列表
	 * @param sessionKey
	 * @return
	 * @throws ApiException
	 */
	public static TwoTuples getLogisticsOrdersDetail(String fields, Map params, String sessionKey)throws ApiException{
		// params must not be null, since every optional filter is looked up by its string key; a
		// missing or null entry leaves that filter off. Values are cast directly, so tid, pageNo
		// and pageSize must be Long (an Integer fails with ClassCastException) and the other
		// entries must be Strings.
		Shipping[] shippings = new Shipping[0];
		LogisticsOrdersDetailGetRequest req = new LogisticsOrdersDetailGetRequest();
		// A null or blank field list, for example "  ", is replaced by a fixed default list of
		// shipping columns.
		if(fields==null||fields.trim().equals(""))
			fields="id,order_code,seller_nick,buyer_nick,delivery_start,delivery_end,out_sid,item_title,receiver_name,receiver_phone,receiver_mobile,location,status,type,freight_payer,seller_confirm,company_name,is_success,created,modified";
		req.setFields(fields);
		if(params.get("tid")!=null)
			req.setTid((Long)params.get("tid"));
		if(params.get("buyerNick")!=null)
			req.setBuyerNick((String)params.get("buyerNick"));
		if(params.get("status")!=null)
			req.setStatus((String)params.get("status"));
		if(params.get("sellerConfirm")!=null)
			req.setSellerConfirm((String)params.get("sellerConfirm"));
		if(params.get("receiverName")!=null)
			req.setReceiverName((String)params.get("receiverName"));
		// Creation-time bounds arrive as text in the yyyy-MM-dd HH:mm:ss pattern and are parsed in
		// the default time zone; text that fails to parse becomes an ApiException, and the
		// ParseException is not kept as its cause.
		if(params.get("startCreated")!=null){
			SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
			Date date;
			try {
				date = dateFormat.parse((String)params.get("startCreated"));
				req.setStartCreated(date);
			} catch (ParseException e) {
				throw new ApiException("The DateFormat Error....");
			}
		}
		if(params.get("endCreated")!=null){
			SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
			Date date;
			try {
				date = dateFormat.parse((String)params.get("endCreated"));
				req.setEndCreated(date);
			} catch (ParseException e) {
				throw new ApiException("The DateFormat Error....");
			}
		}
		if(params.get("freightPayer")!=null)
			req.setFreightPayer((String)params.get("freightPayer"));
		if(params.get("type")!=null)
			req.setType((String)params.get("type"));
		// Paging defaults to page 1 with 40 rows when the map gives neither value.
		if(params.get("pageNo")!=null)
			req.setPageNo((Long)params.get("pageNo"));
		else
			req.setPageNo(1L);
		if(params.get("pageSize")!=null)
			req.setPageSize((Long)params.get("pageSize"));
		else
			req.setPageSize(40L);
		// A null session key is sent as an empty string, so the two-argument execute is always
		// used.
		if(sessionKey==null)
			sessionKey = "";
		LogisticsOrdersDetailGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionKey);
		Long totalResults;
		// On success, A holds the Shipping[] page and B the Long from getTotalResults().
		if(response.isSuccess()){
			shippings = response.getShippings().toArray(shippings);
			totalResults = response.getTotalResults();
			return new TwoTuples(shippings, totalResults);
		}else {
			if(response.getSubCode()==null)throw new ApiException(response.getMsg());
			throw new ApiException(response.getSubCode());
		}
	}
	
	/**
	 * 获得发货单信息
	 * @param fields 需返回的字段列表
	 * @param sessionKey
	 * @return
	 * @throws ApiException
	 */
	public static TwoTuples getLogisticsOrdersDetail(String fields, String sessionKey)throws ApiException{
		// An empty map means no filters, page 1 and 40 rows; fields is still passed through and
		// defaulted only if blank.
		Map params = new HashMap<>();
		return getLogisticsOrdersDetail(fields, params, sessionKey);
	}
	
	/**
	 * 获取用户发货信息列表
	 * @param fields 需返回的字段列表
	 * @param params 请求参数列表
	 * @param sessionKey
	 * @return
	 * @throws ApiException
	 */
	public static TwoTuples getLogisticsOrders(String fields, Map params, String sessionKey)throws ApiException{
		// Follows the same flow and parameter rules as getLogisticsOrdersDetail, but with a
		// shorter default field list that starts with tid and leaves out id, order_code,
		// receiver_phone, receiver_mobile, location and is_success.
		Shipping[] shippings = new Shipping[0];
		LogisticsOrdersGetRequest req = new LogisticsOrdersGetRequest();
		if(fields==null||fields.trim().equals(""))
			fields="tid,seller_nick,buyer_nick,delivery_start,delivery_end,out_sid,item_title,receiver_name,status,type,freight_payer,seller_confirm,company_name,created,modified";
		req.setFields(fields);
		if(params.get("tid")!=null)
			req.setTid((Long)params.get("tid"));
		if(params.get("buyerNick")!=null)
			req.setBuyerNick((String)params.get("buyerNick"));
	    if(params.get("status")!=null)
	    	req.setStatus((String)params.get("status"));
		if(params.get("sellerConfirm")!=null)
			req.setSellerConfirm((String)params.get("sellerConfirm"));
		if(params.get("receiverName")!=null)
			req.setReceiverName((String)params.get("receiverName"));
		// The same date pattern and error handling apply as in getLogisticsOrdersDetail.
		if(params.get("startCreated")!=null){
			SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
			Date date;
			try {
				date = dateFormat.parse((String)params.get("startCreated"));
				req.setStartCreated(date);
			} catch (ParseException e) {
				throw new ApiException("The DateFormat Error....");
			}
		}
		if(params.get("endCreated")!=null){
			SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
			Date date;
			try {
				date = dateFormat.parse((String)params.get("endCreated"));
				req.setEndCreated(date);
			} catch (ParseException e) {
				throw new ApiException("The DateFormat Error....");
			}
	    }
		if(params.get("freightPayer")!=null)
			req.setFreightPayer((String)params.get("freightPayer"));
		if(params.get("type")!=null)
			req.setType((String)params.get("type"));
		if(params.get("pageNo")!=null)
			req.setPageNo((Long)params.get("pageNo"));
		else
			req.setPageNo(1L);
		if(params.get("pageSize")!=null)
			req.setPageSize((Long)params.get("pageSize"));
		else
            req.setPageSize(40L);
	    if(sessionKey==null)
	    	sessionKey = "";
		LogisticsOrdersGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionKey);
		Long totalResults;
		// Returns the same shape: the Shipping[] page in A and the Long total in B.
		if(response.isSuccess()){
			shippings = response.getShippings().toArray(shippings);
			totalResults = response.getTotalResults();
			return new TwoTuples(shippings, totalResults);
		}else {
			if(response.getSubCode()==null)throw new ApiException(response.getMsg());
			throw new ApiException(response.getSubCode());
		}
	}
	
	/**
	 * 获取用户发货信息列表
	 * @param fields 需返回的字段列表
	 * @param sessionKey
	 * @return
	 * @throws ApiException
	 */
	public static TwoTuples getLogisticsOrders(String fields, String sessionKey)throws ApiException{
		// With no filters, the request is paged at 1 and 40, as in the detail overload.
		Map params = new HashMap<>();
		return getLogisticsOrders(fields, params, sessionKey);
	}
	
	/**
	 * 查询物流宝信息
	 * @param serviceType
	 * @param sourceId
	 * @param targetId
	 * @param goodsValue
	 * @return
	 * @throws ApiException
	 */
	public static LogisticsPartner[] getLogisticsPartners(String serviceType, String sourceId, String targetId, String goodsValue)throws ApiException{
		// All four filters are optional; null leaves each one unset on the request, and no session
		// key is sent.
		LogisticsPartner[] logisticsPartners = new LogisticsPartner[0];
		LogisticsPartnersGetRequest req = new LogisticsPartnersGetRequest();
		if(serviceType!=null)
			req.setServiceType(serviceType);
		if(sourceId!=null)
			req.setSourceId(sourceId);
		if(targetId!=null)
			req.setTargetId(targetId);
		if(goodsValue!=null)
            req.setGoodsValue(goodsValue);
		LogisticsPartnersGetResponse response = OpenServiceClient.getClientAdapter().execute(req);
		if(response.isSuccess()){
			logisticsPartners = response.getLogisticsPartners().toArray(logisticsPartners);
			return logisticsPartners;
		}else {
			if(response.getSubCode()==null)throw new ApiException(response.getMsg());
			throw new ApiException(response.getSubCode());
		}
	}
	
	/**
	 * 查询物流宝信息
	 * @param serviceType
	 * @param goodsValue
	 * @return
	 * @throws ApiException
	 */
	public static LogisticsPartner[] getLogisticsPartners(String serviceType, String goodsValue)throws ApiException{
		// Passes null source and target ids, so only the service type and goods value reach the
		// request.
		return getLogisticsPartners(serviceType, null, null, goodsValue);
	}
	
	/**
	 * 查询物流宝信息（服务类型为 cod）
	 * @param goodsValue
	 * @return
	 * @throws ApiException
	 */
	public static LogisticsPartner[] getLogisticsPartners(String goodsValue)throws ApiException{
		// Fixes the service type to the literal "cod" and leaves source and target unset.
		return getLogisticsPartners("cod", null, null, goodsValue);
	}
	
	/**
	 * 获取物流踪迹跟踪信息API
	 * @param tid
	 * @param sellerNick
	 * @return
	 * @throws ApiException
	 */
	public static TwoTuples getLogisticsTraceSearch(Long tid, String sellerNick)throws ApiException{
		// On success, A holds the TransitStepInfo[] steps and B a map with the keys outSid,
		// companyName, returnTid and status, whose values may be null because HashMap accepts
		// them.
		TransitStepInfo[] traceList = new TransitStepInfo[0];
		Map trace = new HashMap<>();
		LogisticsTraceSearchRequest req = new LogisticsTraceSearchRequest();
		if(tid!=null)
			req.setTid(tid);
		if(sellerNick!=null)
			req.setSellerNick(sellerNick);
		// Runs without a session argument, unlike the two order queries.
		LogisticsTraceSearchResponse response = OpenServiceClient.getClientAdapter().execute(req);
		if(response.isSuccess()){
			String outSid = response.getOutSid();
			trace.put("outSid", outSid);
			String companyName = response.getCompanyName();
			trace.put("companyName", companyName);
			Long returnTid = response.getTid();
			trace.put("returnTid", returnTid);
			String status = response.getStatus();
			trace.put("status", status);
			traceList =response.getTraceList().toArray(traceList);
			return new TwoTuples(traceList, trace);
		}else {
			if(response.getSubCode()==null)throw new ApiException(response.getMsg());
			throw new ApiException(response.getSubCode());
		}
	}

}
