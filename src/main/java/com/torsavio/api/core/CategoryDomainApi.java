/*
 * Wraps the open-platform category endpoints: seller-authorized categories and brands, standard
 * item categories, category properties and property values. Each method fills a request with
 * caller arguments or defaults and sends it through OpenServiceClient.getClientAdapter().execute.
 * It returns the typed payload on success and turns a failed response into an ApiException.
 * Overloads only pass null for the omitted arguments, so the defaults chosen by the full methods
 * apply to them.
 */
package com.torsavio.api.core;

import com.torsavio.api.domain.TwoTuples;
import com.taobao.api.ApiException;
import com.taobao.api.domain.ItemCat;
import com.taobao.api.domain.ItemProp;
import com.taobao.api.domain.PropValue;
import com.taobao.api.domain.SellerAuthorize;
import com.taobao.api.request.ItemcatsAuthorizeGetRequest;
import com.taobao.api.request.ItemcatsGetRequest;
import com.taobao.api.request.ItempropsGetRequest;
import com.taobao.api.request.ItempropvaluesGetRequest;
import com.taobao.api.response.ItemcatsAuthorizeGetResponse;
import com.taobao.api.response.ItemcatsGetResponse;
import com.taobao.api.response.ItempropsGetResponse;
import com.taobao.api.response.ItempropvaluesGetResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryDomainApi {

	/**
	 * 获取商家授权管控的类目以及品牌信息
	 * 
	 * @param fields
	 * @param sessionKey
	 * @return
	 * @throws ApiException
	 */
	public static SellerAuthorize getSellerAuthorize(String fields,
			String sessionKey) throws ApiException {
		SellerAuthorize result = new SellerAuthorize();
		ItemcatsAuthorizeGetRequest req = new ItemcatsAuthorizeGetRequest();
		// A null or blank fields value falls back to a fixed list covering brand and item_cat
		// attributes.
		fields = (fields == null || fields.trim().equals("")) ? "brand.vid,brand.name,item_cat.cid,item_cat.name,item_cat.status,item_cat.sort_order,item_cat.parent_cid,item_cat.is_parent"
				: fields;
		req.setFields(fields);
		// This call needs a session key, so a null key is sent as an empty string.
		sessionKey = (sessionKey) == null ? "" : sessionKey;

		ItemcatsAuthorizeGetResponse response = OpenServiceClient
				.getClientAdapter().execute(req, sessionKey);
		if (response.isSuccess()) {
			result = response.getSellerAuthorize();
		} else {
			// Failure mapping: the exception's first argument is the sub-code when the response
			// has one, otherwise the top-level message; the sub-message is always the second
			// argument. The other methods here repeat this rule, except where noted.
			if (response.getSubCode() == null) {
				throw new ApiException(response.getMsg(), response.getSubMsg());
			} else {
				throw new ApiException(response.getSubCode(),
						response.getSubMsg());
			}
		}
		return result;
	}

	/**
	 * 获取前台展示的标准商品类目
	 * 
	 * @param fields
	 * @param parentCid
	 * @param cids
	 * @param dateTime
	 * @return
	 * @throws ApiException
	 */
	public static TwoTuples getItemcats(String fields, Long parentCid,
			String cids, String dateTime) throws ApiException {
		List<ItemCat> result = new ArrayList<ItemCat>();
		ItemcatsGetRequest req = new ItemcatsGetRequest();
		fields = (fields == null || fields.trim().equals("")) ? "cid,parent_cid,name,is_parent"
				: fields;
		req.setFields(fields);

		// parentCid and cids are optional filters, and each is set only when given.
		if (parentCid != null)
			req.setParentCid(parentCid);

		if (cids != null)
			req.setCids(cids);

		if (dateTime != null) {
			// dateTime must match yyyy-MM-dd HH:mm:ss. If it does not parse, the ParseException is
			// replaced by an ApiException, so callers handle a single exception type.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				java.util.Date date = sdf.parse(dateTime);
				req.setDatetime(date);
			} catch (ParseException e) {
				throw new ApiException("Date Format Error", "");
			}
		}

		ItemcatsGetResponse response = OpenServiceClient.getClientAdapter()
				.execute(req);

		if (response.isSuccess()) {
			result = response.getItemCats();
			// A successful response that carries no category list is still reported as an error,
			// so callers never receive a null list.
			if (response.getItemCats() == null) {
				throw new ApiException("null pointer");
			} else {
				// Here the pair holds the category list first and the last-modified value second.
				// getItemprops and getItempropvalues put last-modified first, so the getter a
				// caller uses depends on the method.
				TwoTuples tt = new TwoTuples(result,
						response.getLastModified());
				return tt;
			}
		} else {
			if (response.getSubCode() == null) {
				throw new ApiException(response.getMsg(), response.getSubMsg());
			} else {
				throw new ApiException(response.getSubCode(),
						response.getSubMsg());
			}
		}
	}

	/**
	 * 获取前台展示的标准商品类目,默认fields
	 * 
	 * @param parentCid
	 * @param cids
	 * @param dateTime
	 * @return
	 * @throws ApiException
	 */
	public static TwoTuples getItemcats(Long parentCid, String cids,
			String dateTime) throws ApiException {
		return getItemcats(null, parentCid, cids, dateTime);
	}

	/**
	 * 取搜索类目属性的列表
	 * 
	 * @param fields
	 * @param cid
	 * @param params
	 *            ("isKeyProp","false") ("isSaleProp","false")
	 *            ("isColorProp","false") ("isEnumProp","false")
	 *            ("isInputProp","false") ("isItemProp","false")
	 *            ("dateTime",""),("pid","0") ("parentPid","")
	 *            ("childPath","")
	 * @return
	 * @throws ApiException
	 */
	public static TwoTuples getItemprops(String fields, Long cid, Map params)
			throws ApiException {
		ItempropsGetRequest req = new ItempropsGetRequest();

		fields = (fields == null || fields.trim().equals("")) ? "pid,name,must,multi,prop_values"
				: fields;
		req.setFields(fields);

		// A null cid is sent as 0 because the cid is always set on this request.
		cid = cid == null ? 0l : cid;
		req.setCid(cid);

		// Each recognised key is applied only when present, and its value must be a String or the
		// cast fails. Unrecognised keys are ignored.
		if (params != null) {

			if (params.get("pid") != null)
				req.setPid(Long.valueOf((String) params.get("pid")));

			if (params.get("parentPid") != null)
				req.setParentPid(Long.valueOf((String) params.get("parentPid")));

			if (params.get("isKeyProp") != null)
				req.setIsKeyProp(Boolean.valueOf((String) params
						.get("isKeyProp")));

			if (params.get("isSaleProp") != null)
				req.setIsSaleProp(Boolean.valueOf((String) params
						.get("isSaleProp")));

			if (params.get("isColorProp") != null)
				req.setIsColorProp(Boolean.valueOf((String) params
						.get("isColorProp")));

			if (params.get("isEnumProp") != null)
				req.setIsEnumProp(Boolean.valueOf((String) params
						.get("isEnumProp")));

			if (params.get("isInputProp") != null)
				req.setIsInputProp(Boolean.valueOf((String) params
						.get("isInputProp")));

			if (params.get("isItemProp") != null)
				req.setIsItemProp(Boolean.valueOf((String) params
						.get("isItemProp")));

			if (params.get("dateTime") != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					java.util.Date date = sdf.parse((String) params
							.get("dateTime"));
					req.setDatetime(date);
				} catch (ParseException e) {
					throw new ApiException("Date Format Error", "");
				}
                
			}

			if (params.get("childPath") != null)
				req.setChildPath((String) params.get("childPath"));
		}

		ItempropsGetResponse response = OpenServiceClient
				.getClientAdapter().execute(req);

		if (response.isSuccess()) {
			// The property list is copied into an ItemProp array and paired after the
			// last-modified value.
			TwoTuples tt = new TwoTuples(response.getLastModified(),
					response.getItemProps().toArray(new ItemProp[0]));
			return tt;
		} else {
			if (response.getSubCode() == null) {
				throw new ApiException(response.getMsg(), response.getSubMsg());
			} else {
				throw new ApiException(response.getSubCode(),
						response.getSubMsg());
			}
		}

	}

	/**
	 * 取搜索类目属性的列表,不设定ItempropsGetRequest其他参数
	 * 
	 * @param fields
	 * @param cid
	 * @return
	 * @throws ApiException
	 */
	public static TwoTuples getItemprops(String fields, Long cid)
			throws ApiException {
		return getItemprops(fields, cid, null);
	}

	/**
	 * 取搜索类目属性的列表,默认fields,不设定ItempropsGetRequest其他参数
	 * 
	 * @param cid
	 * @return
	 * @throws ApiException
	 */
	public static TwoTuples getItemprops(Long cid) throws ApiException {
		return getItemprops(null, cid, null);
	}

	/**
	 * 取搜索类目属性值的列表
	 * 
	 * @param fields
	 * @param cid
	 * @param pvs
	 * @param dateTime
	 * @return
	 * @throws ApiException
	 */
	public static TwoTuples getItempropvalues(String fields, Long cid,
			String pvs, String dateTime) throws ApiException {

		ItempropvaluesGetRequest req = new ItempropvaluesGetRequest();

		// Blank or null fields default to the category, property and value attributes.
		fields = (fields == null || fields.trim().equals("")) ? "cid,pid,prop_name,vid,name,name_alias,status,sort_order"
				: fields;
		req.setFields(fields);

	
		// Unlike getItemprops, a null cid is left unset, not sent as 0.
		if (cid != null)
			req.setCid(cid);

		if (pvs != null)
			req.setPvs(pvs);

		if (dateTime != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				java.util.Date date = sdf.parse(dateTime);
				req.setDatetime(date);
			} catch (ParseException e) {
				throw new ApiException("Date Format Error", "");
			}
		}

		ItempropvaluesGetResponse response = OpenServiceClient
				.getClientAdapter().execute(req);

		if (response.isSuccess()) {
			TwoTuples tt = new TwoTuples(response.getLastModified(),
					response.getPropValues().toArray(new PropValue[0]));
			return tt;
		} else {
			if (response.getSubCode() == null) {
				throw new ApiException(response.getMsg(), response.getSubMsg());
			} else {
				throw new ApiException(response.getSubCode(),
						response.getSubMsg());
			}
		}

	}

	/**
	 * 取搜索类目属性值的列表,默认datetime
	 * 
	 * @param fields
	 * @param cid
	 * @param pvs
	 * @return
	 * @throws ApiException
	 */
	public static TwoTuples getItempropvalues(String fields, Long cid,
			String pvs) throws ApiException {
		return getItempropvalues(fields, cid, pvs, null);
	}

	/**
	 * 取搜索类目属性值的列表,默认fields,dateTime
	 * 
	 * @param cid
	 * @param pvs
	 * @return
	 * @throws ApiException
	 */
	public static TwoTuples getItempropvalues(Long cid, String pvs)
			throws ApiException {
		return getItempropvalues(null, cid, pvs, null);
	}

}
