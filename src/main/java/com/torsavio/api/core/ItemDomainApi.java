/*
 * Static wrappers that each build one item-query request, fill it from the arguments and an
 * optional string map, run it through the client held by OpenServiceClient, and then either unwrap
 * the response or throw. The short overloads pass null for the arguments they lack and funnel into
 * one full method per request type. The full method then picks a default field list or leaves the
 * parameter unset. The single-item, inventory, on-sale and list-by-ids calls send a session key,
 * while the SKU, multi-item and search calls send none. Paged queries return a TwoTuples that
 * pairs the results with the total the server reports.
 */
package com.torsavio.api.core;

import com.torsavio.api.domain.TwoTuples;
import com.taobao.api.ApiException;
import com.taobao.api.domain.ItemSearch;
import com.taobao.api.request.ItemGetRequest;
import com.taobao.api.request.ItemSkusGetRequest;
import com.taobao.api.request.ItemsGetRequest;
import com.taobao.api.request.ItemsInventoryGetRequest;
import com.taobao.api.request.ItemsListGetRequest;
import com.taobao.api.request.ItemsOnsaleGetRequest;
import com.taobao.api.request.ItemsSearchRequest;
import com.taobao.api.response.ItemGetResponse;
import com.taobao.api.response.ItemSkusGetResponse;
import com.taobao.api.response.ItemsGetResponse;
import com.taobao.api.response.ItemsInventoryGetResponse;
import com.taobao.api.response.ItemsListGetResponse;
import com.taobao.api.response.ItemsOnsaleGetResponse;
import com.taobao.api.response.ItemsSearchResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ItemDomainApi {
	/**
	 * 卖家通过该接口获取单个商品下的信息
	 * @param fields 商品详情字段列表 
	 * @param numiid 商品数字ID
	 * @param nick 卖家昵称
	 * @param sesskey 用户登录身份、隐私信息验证
	 * @return 商品对象
	 * @throws ApiException
	 */
	public static com.taobao.api.domain.Item getItem(String fields, Long numiid, String nick, String sesskey) throws ApiException{
		// The empty Item is replaced on success, and the method throws otherwise, so the value
		// returned is always whatever response.getItem() gave.
		com.taobao.api.domain.Item reItem = new com.taobao.api.domain.Item();
		ItemGetRequest req = new ItemGetRequest();
		// A null, empty or whitespace-only string selects the full default list. Any other string
		// is sent as given and is not trimmed, so " title " goes out with its spaces.
		req.setFields((fields==null||(fields.trim().equals(""))) ?"detail_url,num_iid,title,nick,type,cid,seller_cids,props,input_pids,input_str,desc,pic_url,num,valid_thru,list_time,delist_time,stuff_status,location,price,post_fee,express_fee,ems_fee,has_discount,freight_payer,has_invoice,has_warranty,has_showcase,modified,increment,approve_status,postage_id,product_id,auction_point,property_alias,item_img,prop_img,sku,video,outer_id,is_virtual,wap_detail_url":fields);
		// A null id is sent as 0 rather than left unset, so the request still reaches the server
		// and the server's reply decides the outcome.
		req.setNumIid((numiid==null) ? 0L : numiid);
		// getClientAdapter returns whatever client OpenServiceClient.init stored, so init must
		// have run before any method here is called.
		// The session key goes with the request, so a seller reads its own item's private fields.
		ItemGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sesskey);
		// The failure branch below appears in each full method of this class. The sub-code goes
		// first in the exception when there is one; otherwise the top-level message fills that
		// first slot, and the sub-message is always second.
		if(response.isSuccess()){
			reItem = response.getItem();
		}else{
			if(response.getSubCode() == null) throw new com.taobao.api.ApiException(response.getMsg(),response.getSubMsg());
			else throw new com.taobao.api.ApiException(response.getSubCode(),response.getSubMsg());
		}
		return reItem;
	}
	
	/**
	 * 获取指定商品的信息
	 * @param fields 商品详情字段列表
	 * @param numiid 商品数字ID
	 * @param nick 卖家昵称
	 * @return 某商品对象
	 * @throws ApiException
	 */
	public static com.taobao.api.domain.Item getItem(String fields, Long numiid, String nick) throws ApiException{
		return getItem(fields, numiid, nick, null);
	}
	
	/**
	 * 获取指定商品的信息
	 * @param fields 商品详情字段列表
	 * @param numiid 商品数字ID
	 * @return 某商品对象
	 * @throws ApiException
	 */
	public static com.taobao.api.domain.Item getItem(String fields, Long numiid) throws ApiException{
		return getItem(fields, numiid, null, null);
	}
	
	/**
	 * 获取指定商品的信息
	 * @param numiid 商品数字ID
	 * @return 某商品对象
	 * @throws ApiException
	 */
	public static com.taobao.api.domain.Item getItem(Long numiid) throws ApiException{
		// Null fields here means the long default field list of the four-argument form.
		return getItem(null, numiid, null, null);
	}

	/**
	 * 获取商品下的所有Sku
	 * @param fields 商品SKU字段列表
	 * @param numiids 商品数字ID列表
	 * @return  SKU数组对象
	 * @throws ApiException
	 */
	public static com.taobao.api.domain.Sku[] getItemSkus(String fields, String numiids) throws ApiException{
		// The empty array only fixes the element type for toArray. A non-empty list makes toArray
		// allocate a new Sku array of the list's size, while an empty list gives back this same
		// zero-length array.
		com.taobao.api.domain.Sku[] reSkus = {};
		ItemSkusGetRequest req = new ItemSkusGetRequest();
		req.setFields((fields==null||(fields.trim().equals(""))) ?"sku_id,num_iid,properties,quantity,price":fields);
		// A single string carries all the ids. Null leaves the parameter unset, and the request
		// still goes out.
		if(numiids != null) req.setNumIids(numiids);
		// No session key is sent, unlike getItem.
		ItemSkusGetResponse response = OpenServiceClient.getClientAdapter().execute(req); 
		if(response.isSuccess()){
			List<com.taobao.api.domain.Sku> skuList =response.getSkus();
			reSkus = skuList.toArray(reSkus);
		}else{
			if(response.getSubCode() == null) throw new com.taobao.api.ApiException(response.getMsg(),response.getSubMsg());
			else throw new com.taobao.api.ApiException(response.getSubCode(),response.getSubMsg());
		}
		return reSkus;
	}
	
	/**
	 * 获取商品下的所有Sku
	 * @param numiids 商品数字ID列表
	 * @return  SKU数组对象
	 * @throws ApiException
	 */
	public static com.taobao.api.domain.Sku[] getItemSkus(String numiids) throws ApiException{
		return getItemSkus(null, numiids);
	}
	
	/**
	 * 读取多个商品的信息
	 * @param fields 商品详情字段列表
	 * @param q 查询关键词
	 * @param nicks 卖家昵称
	 * @param cid 商品所属类目
	 * @param props 商品属性
	 * @param productId 产品ID
	 * @param params 搜索参数
	 * @return Item对象列表和搜索的宝贝总数。
	 * @throws ApiException
	 */
	public static TwoTuples getItems(String fields, String q, String nicks, Long cid, String props, Long productId, Map<String,String> params) throws ApiException{
		List<com.taobao.api.domain.Item> reItem = new ArrayList<com.taobao.api.domain.Item>();
		Long counts = 0L;
		ItemsGetRequest req = new ItemsGetRequest();
		// The default list asks for nested location sub-fields using dotted names.
		req.setFields((fields==null||(fields.trim().equals(""))) ?"num_iid,title,nick,pic_url,cid,price,type,delist_time,post_fee,score,volume,location.state,location.city":fields);
		// Each null argument leaves its parameter unset instead of sending an empty value.
		if(q != null) req.setQ(q);
		if(nicks != null) req.setNicks(nicks);
		if(cid != null) req.setCid(cid);
		if(props != null) req.setProps(props);
		if(productId != null) req.setProductId(productId);
		// Entries are read by fixed keys, and any other key is ignored. Numeric entries go through
		// Long.valueOf, so "abc" escapes as NumberFormatException rather than ApiException.
		// Boolean entries go through Boolean.valueOf, which gives true only for "true" in any
		// letter case, so "1" or "yes" become false.
		if(params != null){
			if(params.get("pageNo") != null) req.setPageNo(Long.valueOf(params.get("pageNo")));
			if(params.get("orderBy") != null) req.setOrderBy(params.get("orderBy"));
			if(params.get("wwStatus") != null) req.setWwStatus(Boolean.valueOf(params.get("wwStatus")));
			if(params.get("postFree") != null) req.setPostFree(Boolean.valueOf(params.get("postFree")));
			if(params.get("locationState") != null) req.setLocationState(params.get("locationState"));
			if(params.get("locationCity") != null) req.setLocationCity(params.get("locationCity"));
			if(params.get("is3D") != null) req.setIs3D(Boolean.valueOf(params.get("is3D")));
			if(params.get("startScore") != null) req.setStartScore(Long.valueOf(params.get("startScore")));
			if(params.get("endScore") != null) req.setEndScore(Long.valueOf(params.get("endScore")));
			if(params.get("startVolume") != null) req.setStartVolume(Long.valueOf(params.get("startVolume")));
			if(params.get("endVolume") != null) req.setEndVolume(Long.valueOf(params.get("endVolume")));
			if(params.get("oneStation") != null) req.setOneStation(Boolean.valueOf(params.get("oneStation")));
			if(params.get("isCod") != null) req.setIsCod(Boolean.valueOf(params.get("isCod")));
			if(params.get("isMall") != null) req.setIsMall(Boolean.valueOf(params.get("isMall")));
			if(params.get("isPrepay") != null) req.setIsPrepay(Boolean.valueOf(params.get("isPrepay")));
			if(params.get("genuineSecurity") != null) req.setGenuineSecurity(Boolean.valueOf(params.get("genuineSecurity")));
			if(params.get("stuffStatus") != null) req.setStuffStatus(params.get("stuffStatus"));
			if(params.get("startPrice") != null) req.setStartPrice(Long.valueOf(params.get("startPrice")));
			if(params.get("endPrice") != null) req.setEndPrice(Long.valueOf(params.get("endPrice")));
			if(params.get("pageSize") != null) req.setPageSize(Long.valueOf(params.get("pageSize")));
			if(params.get("promotedService") != null) req.setPromotedService(params.get("promotedService"));
			// This runs after the cid argument was applied, so a map entry wins: a cid argument of
			// 10 with params cid "20" sends 20.
			if(params.get("cid") != null) req.setCid(Long.valueOf(params.get("cid")));
		}
		ItemsGetResponse response = OpenServiceClient.getClientAdapter().execute(req);
		if(response.isSuccess()){
			reItem = response.getItems();
			// The total is taken from the server as reported and is independent of how many items
			// this page holds.
			counts = response.getTotalResults();
		}else{
			if(response.getSubCode() == null) throw new com.taobao.api.ApiException(response.getMsg(),response.getSubMsg());
			else throw new com.taobao.api.ApiException(response.getSubCode(),response.getSubMsg());
		}
		// Here TwoTuples holds a List. The inventory and on-sale methods put an Item array in it
		// and searchItems an ItemSearch, so a caller must know which method filled it before
		// casting.
		return new TwoTuples(reItem, counts);
	}
	
	/**
	 * 读取多个商品的信息
	 * @param fields 商品详情字段列表
	 * @param q 查询关键词
	 * @param nicks 卖家昵称
	 * @param cid 商品所属类目
	 * @param props 商品属性
	 * @param productId 产品ID
	 * @return Item对象列表和搜索的宝贝总数。
	 * @throws ApiException
	 */
	public static TwoTuples getItems(String fields, String q, String nicks, Long cid, String props, Long productId) throws ApiException{
		// With a null map, only the direct arguments and the field list reach the request.
		return getItems(fields, q, nicks, cid, props, productId, null);
	}

	/**
	 * 读取多个商品的信息
	 * @param q 查询关键词
	 * @param nicks 卖家昵称
	 * @param cid 商品所属类目
	 * @param props 商品属性
	 * @param productId 产品ID
	 * @return Item对象列表和搜索的宝贝总数。
	 * @throws ApiException
	 */
	public static TwoTuples getItems(String q, String nicks, Long cid, String props, Long productId) throws ApiException{
		return getItems(null, q, nicks, cid, props, productId, null);
	}
	
	/**
	 * 读取多个商品的信息
	 * @param q 查询关键词
	 * @return Item对象列表和搜索的宝贝总数。
	 * @throws ApiException
	 */
	public static TwoTuples getItems(String q) throws ApiException{
		// Only the keyword is set, and every other filter stays unset, including the field list,
		// which falls back to its default.
		return getItems(null, q, null, null, null, null, null);
	}
	
	/**
	 * 获取当前卖家库存中的商品列表(可以根据状态搜索)
	 * @param fields 商品详情字段列表
	 * @param params 搜索参数
	 * @param sesskey 用户登录身份、隐私信息验证
	 * @return 库存商品列表对象
	 * @throws ApiException
	 */
	public static TwoTuples getItemsInventory(String fields, Map<String,String> params, String sesskey) throws ApiException{
		// As in getItemSkus, this empty array only gives toArray its element type.
		com.taobao.api.domain.Item[] reItems = {};
		Long counts = 0L;
		ItemsInventoryGetRequest req = new ItemsInventoryGetRequest();
		// The inventory and on-sale methods share this default list.
		req.setFields((fields==null||(fields.trim().equals(""))) ?"approve_status,num_iid,title,nick,type,cid,pic_url,num,props,valid_thru,list_time,price,has_discount,has_invoice,has_warranty,has_showcase,modified,delist_time,postage_id,seller_cids,outer_id":fields);
		if(params != null){
			if(params.get("q") != null) req.setQ(params.get("q"));
			if(params.get("banner") != null) req.setBanner(params.get("banner"));
			if(params.get("cid") != null) req.setCid(Long.valueOf(params.get("cid")));
			if(params.get("sellerCids") != null) req.setSellerCids(params.get("sellerCids"));
			if(params.get("pageNo") != null) req.setPageNo(Long.valueOf(params.get("pageNo")));
			if(params.get("pageSize") != null) req.setPageSize(Long.valueOf(params.get("pageSize")));
			if(params.get("hasDiscount") != null) req.setHasDiscount(Boolean.valueOf(params.get("hasDiscount")));
			if(params.get("orderBy") != null) req.setOrderBy(params.get("orderBy"));
			if(params.get("isTaobao") != null) req.setIsTaobao(Boolean.valueOf(params.get("isTaobao")));
			if(params.get("isEx") != null) req.setIsEx(Boolean.valueOf(params.get("isEx")));
			if(params.get("hasShowcase") != null) req.setHasShowcase(Boolean.valueOf(params.get("hasShowcase")));
			// The text must match yyyy-MM-dd HH:mm:ss and is read in the JVM's default time zone.
			// The parser is lenient and ignores trailing text, so out-of-range fields roll over
			// instead of failing. Only an unparseable start throws, and it becomes an ApiException
			// with "Date Format Error" and an empty sub-message.
			if(params.get("startModified") != null){
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = df.parse(params.get("startModified"));
					req.setStartModified(date);
				} catch (ParseException e) {
					throw new com.taobao.api.ApiException("Date Format Error", "");
				}
			}
			// The end bound is parsed the same way, and nothing checks that it comes after the
			// start.
			if(params.get("endModified") != null) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = df.parse(params.get("endModified"));
					req.setEndModified(date);
				} catch (ParseException e) {
					throw new com.taobao.api.ApiException("Date Format Error", "");
				}
			}
		}
		// A null key is sent as an empty string rather than null.
		String sessionkey = (sesskey == null) ? "" : sesskey;
		ItemsInventoryGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionkey);	
		if(response.isSuccess()){
			List<com.taobao.api.domain.Item> reItemz = response.getItems();
			// The server's list is copied into a new Item array, so the caller gets an array and
			// not the list.
			reItems = reItemz.toArray(reItems);
			counts = response.getTotalResults();
		}else{
			if(response.getSubCode() == null) throw new com.taobao.api.ApiException(response.getMsg(),response.getSubMsg());
			else throw new com.taobao.api.ApiException(response.getSubCode(),response.getSubMsg());
		}
		// The array is wrapped together with the server's total count.
		return new TwoTuples(reItems,counts);
	}
	
	/**
	 * 获取当前卖家库存中的商品列表(可以根据状态搜索)
	 * @param fields 商品详情字段列表
	 * @param sesskey 用户登录身份、隐私信息验证
	 * @return 库存商品列表对象
	 * @throws ApiException
	 */
	public static TwoTuples getItemsInventory(String fields, String sesskey) throws ApiException{
		// With no map, no status, paging or date filter is set.
		return getItemsInventory(fields, null, sesskey);
	}
	
	/**
	 * 获取当前卖家库存中的商品列表(可以根据状态搜索)
	 * @param sesskey 用户登录身份、隐私信息验证
	 * @return 库存商品列表对象
	 * @throws ApiException
	 */
	public static TwoTuples getItemsInventory(String sesskey) throws ApiException{
		// Both the field list and the filters fall to their defaults.
		return getItemsInventory(null, null, sesskey);
	}
	
	/**
	 * 获取指定商品列表
	 * @param fields 商品详情字段列表
	 * @param numiids 商品数字ID列表
	 * @param sesskey 用户登录身份、隐私信息验证
	 * @return Item对象数组
	 * @throws ApiException
	 */
	public static com.taobao.api.domain.Item[] getItemsList(String fields, String numiids, String sesskey) throws ApiException{
		com.taobao.api.domain.Item[] reItems = {};
		ItemsListGetRequest req = new ItemsListGetRequest();
		// The default here is the three-field list, much shorter than getItem's.
		req.setFields((fields==null||(fields.trim().equals(""))) ? "num_iid,title,nick" : fields);
		// Null leaves the id list unset, and the call is still made.
		if(numiids != null) req.setNumIids(numiids);
		// As in the inventory call, null becomes an empty session key.
		String sessionkey = (sesskey == null) ? "" : sesskey;
		ItemsListGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionkey);
		if(response.isSuccess()){
			List<com.taobao.api.domain.Item> reItemz = response.getItems();
			// The list is converted into an array, using the empty array above as the type token.
			reItems = reItemz.toArray(reItems);
		}else{
			if(response.getSubCode() == null) throw new com.taobao.api.ApiException(response.getMsg(),response.getSubMsg());
			else throw new com.taobao.api.ApiException(response.getSubCode(),response.getSubMsg());
		}
		return reItems;
	}
	
	/**
	 * 获取指定商品列表
	 * @param fields 商品详情字段列表
	 * @param numiids 商品数字ID列表
	 * @return Item对象数组
	 * @throws ApiException
	 */
	public static com.taobao.api.domain.Item[] getItemsList(String fields, String numiids) throws ApiException{
		// An empty key goes to the full form, which would also turn null into "", so both reach
		// the server the same way.
		return getItemsList(fields, numiids, "");
	}
	
	/**
	 * 获取指定商品列表
	 * @param numiids 商品数字ID列表
	 * @return Item对象数组
	 * @throws ApiException
	 */
	public static com.taobao.api.domain.Item[] getItemsList(String numiids) throws ApiException{
		// The empty fields string hits the blank check and selects num_iid,title,nick, just as
		// null would.
		return getItemsList("", numiids, "");
	}
	
	/**
	 * 获取当前卖家出售中的商品列表
	 * @param fields 商品详情字段列表
	 * @param params 搜索参数
	 * @param sesskey 用户登录身份、隐私信息验证
	 * @return 在售商品列表信息
	 * @throws ApiException
	 */
	public static TwoTuples getItemsOnsale(String fields, Map<String,String> params, String sesskey) throws ApiException{
		com.taobao.api.domain.Item[] reItems = {};
		Long counts = 0L;
		ItemsOnsaleGetRequest req = new ItemsOnsaleGetRequest();
		// The default list is the same as the inventory default.
		req.setFields((fields==null||(fields.trim().equals(""))) ? "approve_status,num_iid,title,nick,type,cid,pic_url,num,props,valid_thru,list_time,price,has_discount,has_invoice,has_warranty,has_showcase,modified,delist_time,postage_id,seller_cids,outer_id" : fields);
		// This map reads a subset of the inventory keys, with no banner key, and the same number
		// and boolean parsing rules apply.
		if(params != null){
			if(params.get("q") != null) req.setQ(params.get("q"));
			if(params.get("cid") != null) req.setCid(Long.valueOf(params.get("cid")));
			if(params.get("sellerCids") != null) req.setSellerCids(params.get("sellerCids"));
			if(params.get("pageNo") != null) req.setPageNo(Long.valueOf(params.get("pageNo")));
			if(params.get("hasDiscount") != null) req.setHasDiscount(Boolean.valueOf(params.get("hasDiscount")));
			if(params.get("hasShowcase") != null) req.setHasShowcase(Boolean.valueOf(params.get("hasShowcase")));
			if(params.get("orderBy") != null) req.setOrderBy(params.get("orderBy"));
			if(params.get("isTaobao") != null) req.setIsTaobao(Boolean.valueOf(params.get("isTaobao")));
			if(params.get("isEx") != null) req.setIsEx(Boolean.valueOf(params.get("isEx")));
			if(params.get("pageSize") != null) req.setPageSize(Long.valueOf(params.get("pageSize")));
			// The same lenient yyyy-MM-dd HH:mm:ss parsing as in getItemsInventory applies here,
			// and a failure is rethrown as "Date Format Error".
			if(params.get("startModified") != null){
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = df.parse(params.get("startModified"));
					req.setStartModified(date);
				} catch (ParseException e) {
					throw new com.taobao.api.ApiException("Date Format Error", "");
				}
			}
			if(params.get("endModified") != null){
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = df.parse(params.get("endModified"));
					req.setEndModified(date);
				} catch (ParseException e) {
					throw new com.taobao.api.ApiException("Date Format Error", "");
				}
			}
		}
		// A null session key becomes an empty string before it is sent.
		String sessionkey = (sesskey == null) ? "" : sesskey;
		ItemsOnsaleGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionkey);
		if(response.isSuccess()){
			List<com.taobao.api.domain.Item> reItemz = response.getItems();
			// The list is converted to an array, so the TwoTuples holds an Item array.
			reItems = reItemz.toArray(reItems);
			counts = response.getTotalResults();
		}else{
			if(response.getSubCode() == null) throw new com.taobao.api.ApiException(response.getMsg(),response.getSubMsg());
			else throw new com.taobao.api.ApiException(response.getSubCode(),response.getSubMsg());
		}
		// The result has the same shape as getItemsInventory: an Item array plus the server's
		// total.
		return new TwoTuples(reItems,counts);
	}
	
	/**
	 * 获取当前卖家出售中的商品列表
	 * @param fields 商品详情字段列表
	 * @param sesskey 用户登录身份、隐私信息验证
	 * @return 在售商品列表信息
	 * @throws ApiException
	 */
	public static TwoTuples getItemsOnsale(String fields, String sesskey) throws ApiException{
		// No filters are set, so the server's own paging and ordering apply.
		return getItemsOnsale(fields, null, sesskey);
	}
	
	/**
	 * 获取当前卖家出售中的商品列表
	 * @param sesskey 用户登录身份、隐私信息验证
	 * @return 在售商品列表信息
	 * @throws ApiException
	 */
	public static TwoTuples getItemsOnsale(String sesskey) throws ApiException{
		return getItemsOnsale(null, null, sesskey);
	}
	
	/**
	 * 搜索商品
	 * @param fields 商品详情字段列表
	 * @param q 查询关键词
	 * @param cid 商品所属类目
	 * @param nicks 卖家昵称
	 * @param props 商品属性
	 * @param productId 产品ID
	 * @param params 搜索参数
	 * @return 商品搜索结果
	 * @throws ApiException
	 */
	public static TwoTuples searchItems(String fields, String q, Long cid, String nicks, String props, Long productId, Map<String,String> params) throws ApiException{
		// This stays null only on the failure path, which throws, so a successful return carries
		// whatever getItemSearch gave.
		ItemSearch reItemsearch = null;
		Long counts = 0L;
		ItemsSearchRequest req = new ItemsSearchRequest();
		// The default list is the same as the one getItems uses.
		req.setFields((fields==null||(fields.trim().equals(""))) ? "num_iid,title,nick,pic_url,cid,price,type,delist_time,post_fee,score,volume,location.state,location.city":fields);
		if(q != null) req.setQ(q);
		if(cid != null) req.setCid(cid);
		if(nicks != null) req.setNicks(nicks);
		if(props != null) req.setProps(props);
		if(productId != null) req.setProductId(productId);
		// This map reads the getItems keys plus auctionFlag, autoPost and hasDiscount, with the
		// same parsing rules.
		if(params != null){
			if(params.get("orderBy") != null) req.setOrderBy(params.get("orderBy"));
			if(params.get("wwStatus") != null) req.setWwStatus(Boolean.valueOf(params.get("wwStatus")));
			if(params.get("postFree") != null) req.setPostFree(Boolean.valueOf(params.get("postFree")));
			if(params.get("locationState") != null) req.setLocationState(params.get("locationState"));
			if(params.get("locationCity") != null) req.setLocationCity(params.get("locationCity"));
			if(params.get("is3D") != null) req.setIs3D(Boolean.valueOf(params.get("is3D")));
			if(params.get("startScore") != null) req.setStartScore(Long.valueOf(params.get("startScore")));
			if(params.get("endScore") != null) req.setEndScore(Long.valueOf(params.get("endScore")));
			if(params.get("startVolume") != null) req.setStartVolume(Long.valueOf(params.get("startVolume")));
			if(params.get("endVolume") != null) req.setEndVolume(Long.valueOf(params.get("endVolume")));
			if(params.get("oneStation") != null) req.setOneStation(Boolean.valueOf(params.get("oneStation")));
			if(params.get("isCod") != null) req.setIsCod(Boolean.valueOf(params.get("isCod")));
			if(params.get("isMall") != null) req.setIsMall(Boolean.valueOf(params.get("isMall")));
			if(params.get("isPrepay") != null) req.setIsPrepay(Boolean.valueOf(params.get("isPrepay")));
			if(params.get("genuineSecurity") != null) req.setGenuineSecurity(Boolean.valueOf(params.get("genuineSecurity")));
			if(params.get("promotedService") != null) req.setPromotedService(params.get("promotedService"));
			if(params.get("stuffStatus") != null) req.setStuffStatus(params.get("stuffStatus"));
			if(params.get("startPrice") != null) req.setStartPrice(Long.valueOf(params.get("startPrice")));
			if(params.get("endPrice") != null) req.setEndPrice(Long.valueOf(params.get("endPrice")));
			if(params.get("pageNo") != null) req.setPageNo(Long.valueOf(params.get("pageNo")));
			if(params.get("pageSize") != null) req.setPageSize(Long.valueOf(params.get("pageSize")));
			if(params.get("auctionFlag") != null) req.setAuctionFlag(Boolean.valueOf(params.get("auctionFlag")));
			if(params.get("autoPost") != null) req.setAutoPost(Boolean.valueOf(params.get("autoPost")));
			if(params.get("hasDiscount") != null) req.setHasDiscount(Boolean.valueOf(params.get("hasDiscount")));
			// A cid entry in the map overrides the cid argument, as in getItems.
			if(params.get("cid") != null) req.setCid(Long.valueOf(params.get("cid")));
		}
		// The search runs without a session key.
		ItemsSearchResponse response = OpenServiceClient.getClientAdapter().execute(req);
		if(response.isSuccess()){
			reItemsearch = response.getItemSearch();
			counts = response.getTotalResults();
		}else{
			if(response.getSubCode() == null) throw new com.taobao.api.ApiException(response.getMsg(),response.getSubMsg());
			else throw new com.taobao.api.ApiException(response.getSubCode(),response.getSubMsg());
		}
		// The first element is an ItemSearch object, not a list or an array, and the second is the
		// server's total.
		return new TwoTuples(reItemsearch, counts);
	}
	
	/**
	 * 搜索商品
	 * @param fields 商品详情字段列表
	 * @param q 查询关键词
	 * @param cid 商品所属类目
	 * @param nicks 卖家昵称
	 * @param props 商品属性
	 * @param productId 产品ID
	 * @return 商品搜索结果
	 * @throws ApiException
	 */
	public static TwoTuples searchItems(String fields, String q, Long cid, String nicks, String props, Long productId) throws ApiException{
		// The full form is called with a null map, so only the direct arguments filter the search.
		return searchItems(fields, q, cid, nicks, props, productId, null);
	}
	
	/**
	 * 搜索商品
	 * @param fields 商品详情字段列表
	 * @param q 查询关键词
	 * @return 商品搜索结果
	 * @throws ApiException
	 */
	public static TwoTuples searchItems(String fields, String q) throws ApiException{
		// Only the field list and the keyword are passed on, and every other filter stays unset.
		return searchItems(fields, q, null, null, null, null, null);
	}
}
