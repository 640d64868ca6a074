/*
 * Wraps the open-platform SDK's trade calls as static methods. Each one builds a single request,
 * fills defaults, runs it through the client adapter from OpenServiceClient with the caller's
 * session key, and unwraps the response. Methods that take a field list replace a blank one with a
 * built-in default. Optional inputs are copied onto the request only when non-null, a null session
 * key is sent as an empty string, and any unsuccessful response becomes an ApiException. The three
 * search methods read filters from an untyped map whose values must be Strings, parse dates with
 * one fixed pattern, and pack counts and arrays into tuple objects. The class has no fields, so no
 * state passes from one call to the next.
 */
package com.torsavio.api.core;

import com.torsavio.api.domain.ThreeTuples;
import com.torsavio.api.domain.TwoTuples;
import com.taobao.api.ApiException;
import com.taobao.api.domain.Trade;
import com.taobao.api.domain.TradeAmount;
import com.taobao.api.domain.TradeConfirmFee;
import com.taobao.api.request.TradeAmountGetRequest;
import com.taobao.api.request.TradeConfirmfeeGetRequest;
import com.taobao.api.request.TradeFullinfoGetRequest;
import com.taobao.api.request.TradeGetRequest;
import com.taobao.api.request.TradeSnapshotGetRequest;
import com.taobao.api.request.TradesBoughtGetRequest;
import com.taobao.api.request.TradesSoldGetRequest;
import com.taobao.api.request.TradesSoldIncrementGetRequest;
import com.taobao.api.response.TradeAmountGetResponse;
import com.taobao.api.response.TradeConfirmfeeGetResponse;
import com.taobao.api.response.TradeFullinfoGetResponse;
import com.taobao.api.response.TradeGetResponse;
import com.taobao.api.response.TradeSnapshotGetResponse;
import com.taobao.api.response.TradesBoughtGetResponse;
import com.taobao.api.response.TradesSoldGetResponse;
import com.taobao.api.response.TradesSoldIncrementGetResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * 交易域API
 *
 */

public class TradeDomainApi {

    /**
     * 功能描述：根据交易编号获取交易的各种费用
     *
     * @param fields     需返回的字段列表
     * @param tid        交易编号
     * @param sessionKey 用户授权码
     * @return TradeAmount 交易的各种费用
     * @throws ApiException
     */
    public static TradeAmount getTradeAmount(String fields, Long tid, String sessionKey) throws com.taobao.api.ApiException {
        // Builds one amount request and returns the fee object straight from a successful
        // response. An unsuccessful response never yields null here; it always leaves by an
        // ApiException.
        TradeAmountGetRequest req = new TradeAmountGetRequest();
        // A null, empty or whitespace-only list such as "   " counts as blank because of the trim,
        // and is replaced by the default list below. The request therefore always carries a field
        // list.
        if (fields == null || fields.trim().equals("")) {
            fields = "tid,alipay_no,created,pay_time,end_time,total_fee,payment,post_fee,cod_fee,commission_fee,buyer_obtain_point_fee";
        }
        // Caller-supplied fields replace the default completely; the two lists are never merged.
        req.setFields(fields);
        // A null tid is left unset and the request is still sent, so the outcome depends on the
        // response rather than on a local check.
        if (tid != null) {
            req.setTid(tid);
        }

        // A null key is sent as an empty string instead; a non-null key, even an empty one, is
        // passed through unchanged.
        sessionKey = sessionKey == null ? "" : sessionKey;
        TradeAmountGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionKey);
        if (response.isSuccess()) {
            return response.getTradeAmount();
        } else {
            // The sub code is preferred as the exception's first argument. When the response has
            // no sub code, the top-level message takes that place. The sub message is the second
            // argument in both cases, and every method in this file maps failures the same way.
            if (response.getSubCode() == null)
                throw new ApiException(response.getMsg(), response.getSubMsg());
            else
                throw new ApiException(response.getSubCode(), response.getSubMsg());
        }

    }

    /**
     * 功能描述：根据交易编号获取交易的各种费用
     *
     * @param tid        交易编号
     * @param sessionKey 用户授权码
     * @return TradeAmount 交易的各种费用
     * @throws ApiException
     */
    public static TradeAmount getTradeAmount(Long tid, String sessionKey) throws ApiException {
        // Passing null fields makes the three-argument overload substitute its default fee field
        // list.
        return getTradeAmount(null, tid, sessionKey);
    }

    /**
     * 功能描述：交易确认收货金额API
     *
     * @param tid        交易编号
     * @param IsDetail   是否查询订单详情
     * @param sessionKey 用户授权码
     * @return TradeConfirmFee 交易确认收货金额
     * @throws ApiException
     */
    public static TradeConfirmFee getTradeConfirmfee(Long tid, String IsDetail, String sessionKey) throws com.taobao.api.ApiException {
        // This request sends no field list. Its only optional inputs are tid and the detail flag,
        // each set only when non-null.
        TradeConfirmfeeGetRequest req = new TradeConfirmfeeGetRequest();
        if (tid != null) {
            req.setTid(tid);
        }
        if (IsDetail != null) {
            // The flag is passed through as the caller's text, with no check of its value.
            req.setIsDetail(IsDetail);
        }
        sessionKey = sessionKey == null ? "" : sessionKey;
        // Sent with the session key under the same null-to-empty rule as the other trade calls.
        TradeConfirmfeeGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionKey);
        if (response.isSuccess()) {
            return response.getTradeConfirmFee();
        } else {
            // Same error mapping as getTradeAmount: the sub code when present, otherwise the
            // top-level message, with the sub message second.
            if (response.getSubCode() == null)
                throw new ApiException(response.getMsg(), response.getSubMsg());
            else
                throw new ApiException(response.getSubCode(), response.getSubMsg());
        }

    }

    /**
     * 功能描述：获取单笔交易的详细信息
     *
     * @param fields     需返回的字段列表
     * @param tid        交易编号
     * @param sessionKey 用户授权码
     * @return Trade 交易对象
     * @throws ApiException
     */
    public static Trade getTradeFullinfo(String fields, Long tid, String sessionKey) throws com.taobao.api.ApiException {
        // Same flow as getTradeAmount, but on the full-info request. Its default list covers
        // trade-level fields and per-order fields written with the "orders." prefix.
        TradeFullinfoGetRequest req = new TradeFullinfoGetRequest();
        if (fields == null || fields.trim().equals("")) {
            fields = "seller_nick,buyer_nick,title,type,created,sid,tid,seller_rate,buyer_rate,"
                    + "status,payment,discount_fee,adjust_fee,post_fee,total_fee,pay_time,end_time,"
                    + "modified,consign_time,buyer_obtain_point_fee,point_fee,real_point_fee,received_payment,"
                    + "commission_fee,pic_path,num_iid,num_iid,num,price,"
                    + "cod_fee,cod_status,"
                    + "shipping_type,receiver_name,receiver_state,receiver_city,"
                    + "receiver_district,receiver_address,receiver_zip,receiver_mobile,receiver_phone,"
                    + "orders.title,orders.pic_path,orders.price,orders.num,orders.iid,orders.num_iid,"
                    + "orders.sku_id,orders.refund_status,orders.status,orders.oid,"
                    + "orders.total_fee,orders.payment,orders.discount_fee,orders.adjust_fee,"
                    + "orders.sku_properties_name,orders.item_meal_name,orders.buyer_rate,"
                    + "orders.seller_rate,orders.outer_iid,orders.outer_sku_id,"
                    + "orders.refund_id,orders.seller_type";
        }
        // A caller who wants order details must include the "orders."-prefixed names themselves
        // once they pass their own list.
        req.setFields(fields);
        if (tid != null) {
            req.setTid(tid);
        }
        sessionKey = sessionKey == null ? "" : sessionKey;
        // The Trade returned on success holds only the requested fields that the response filled.
        TradeFullinfoGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionKey);
        if (response.isSuccess()) {
            return response.getTrade();
        } else {
            if (response.getSubCode() == null)
                throw new ApiException(response.getMsg(), response.getSubMsg());
            else
                throw new ApiException(response.getSubCode(), response.getSubMsg());
        }

    }

    /**
     * 功能描述：获取单笔交易的信息
     *
     * @param fields     需返回的字段列表
     * @param tid        交易编号
     * @param sessionKey 用户授权码
     * @return Trade 交易对象
     * @throws ApiException
     */
    public static Trade getTrade(String fields, Long tid, String sessionKey) throws com.taobao.api.ApiException {
        // Same shape and same default field list as getTradeFullinfo, but built on
        // TradeGetRequest.
        TradeGetRequest req = new TradeGetRequest();
        if (fields == null || fields.trim().equals("")) {
            fields = "seller_nick,buyer_nick,title,type,created,sid,tid,seller_rate,buyer_rate,"
                    + "status,payment,discount_fee,adjust_fee,post_fee,total_fee,pay_time,end_time,"
                    + "modified,consign_time,buyer_obtain_point_fee,point_fee,real_point_fee,received_payment,"
                    + "commission_fee,pic_path,num_iid,num_iid,num,price,"
                    + "cod_fee,cod_status,"
                    + "shipping_type,receiver_name,receiver_state,receiver_city,"
                    + "receiver_district,receiver_address,receiver_zip,receiver_mobile,receiver_phone,"
                    + "orders.title,orders.pic_path,orders.price,orders.num,orders.iid,orders.num_iid,"
                    + "orders.sku_id,orders.refund_status,orders.status,orders.oid,"
                    + "orders.total_fee,orders.payment,orders.discount_fee,orders.adjust_fee,"
                    + "orders.sku_properties_name,orders.item_meal_name,orders.buyer_rate,"
                    + "orders.seller_rate,orders.outer_iid,orders.outer_sku_id,"
                    + "orders.refund_id,orders.seller_type";
        }
        req.setFields(fields);
        if (tid != null) {
            req.setTid(tid);
        }

        // Null-to-empty key handling as in the other trade calls.
        sessionKey = sessionKey == null ? "" : sessionKey;
        TradeGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionKey);
        if (response.isSuccess()) {
            return response.getTrade();
        } else {
            if (response.getSubCode() == null)
                throw new ApiException(response.getMsg(), response.getSubMsg());
            else
                throw new ApiException(response.getSubCode(), response.getSubMsg());
        }

    }

    /**
     * 功能描述：获取单笔交易的交易快照
     *
     * @param fields     需返回的字段列表
     * @param tid        交易编号
     * @param sessionKey 用户授权码
     * @return Trade 交易对象
     * @throws ApiException
     */
    public static Trade getTradeSnapshot(String fields, Long tid, String sessionKey) throws com.taobao.api.ApiException {
        // The default list here is the single field "snapshot"; a caller's own list replaces it
        // entirely.
        TradeSnapshotGetRequest req = new TradeSnapshotGetRequest();
        if (fields == null || fields.trim().equals("")) {
            fields = "snapshot";
        }
        req.setFields(fields);
        if (tid != null) {
            req.setTid(tid);
        }

        sessionKey = sessionKey == null ? "" : sessionKey;
        TradeSnapshotGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionKey);
        if (response.isSuccess()) {
            // The result is a Trade object, not a separate snapshot type.
            return response.getTrade();
        } else {
            if (response.getSubCode() == null)
                throw new ApiException(response.getMsg(), response.getSubMsg());
            else
                throw new ApiException(response.getSubCode(), response.getSubMsg());
        }

    }

    /**
     * 功能描述：搜索用户已买到的交易数据
     *
     * @param fields     需返回的字段列表
     * @param params     传参Map
     * @param sessionKey 用户授权码
     * @return TwoTuples<Long totalResult, Trade[]> trades 交易数据
     * @throws ApiException
     */
    public static TwoTuples getTradesBought(String fields, Map params, String sessionKey)
            throws com.taobao.api.ApiException {
        // Starts as a zero-length array so callers get an empty array, never null, when nothing is
        // converted. It also acts as the type template for toArray below.
        Trade trades[] = {};

        TradesBoughtGetRequest req = new TradesBoughtGetRequest();
        // Same default field list as the single-trade lookups.
        if (fields == null || fields.trim().equals("")) {
            fields = "seller_nick,buyer_nick,title,type,created,sid,tid,seller_rate,buyer_rate,"
                    + "status,payment,discount_fee,adjust_fee,post_fee,total_fee,pay_time,end_time,"
                    + "modified,consign_time,buyer_obtain_point_fee,point_fee,real_point_fee,received_payment,"
                    + "commission_fee,pic_path,num_iid,num_iid,num,price,"
                    + "cod_fee,cod_status,"
                    + "shipping_type,receiver_name,receiver_state,receiver_city,"
                    + "receiver_district,receiver_address,receiver_zip,receiver_mobile,receiver_phone,"
                    + "orders.title,orders.pic_path,orders.price,orders.num,orders.iid,orders.num_iid,"
                    + "orders.sku_id,orders.refund_status,orders.status,orders.oid,"
                    + "orders.total_fee,orders.payment,orders.discount_fee,orders.adjust_fee,"
                    + "orders.sku_properties_name,orders.item_meal_name,orders.buyer_rate,"
                    + "orders.seller_rate,orders.outer_iid,orders.outer_sku_id,"
                    + "orders.refund_id,orders.seller_type";
        }
        req.setFields(fields);
        // A null map means no filters, so the request carries only the field list. Each recognised
        // key is copied only when its value is non-null, and unrecognised keys are ignored. Values
        // are cast to String, so a Date or Long put in the map throws ClassCastException before
        // anything is sent.
        if (params != null) {
            if (params.get("startCreated") != null) {
                // A new formatter is built per key. The text must follow yyyy-MM-dd HH:mm:ss, so a
                // value with only the date part throws ParseException.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    req.setStartCreated(format.parse((String) params.get("startCreated")));
                } catch (ParseException e) {
                    // A bad date surfaces as ApiException with an empty second argument, so
                    // callers catch it like a service error. The ParseException is not attached.
                    throw new ApiException("Date Format Error", "");
                }
            }
            if (params.get("endCreated") != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    req.setEndCreated(format.parse((String) params.get("endCreated")));
                } catch (ParseException e) {
                    throw new ApiException("Date Format Error", "");
                }
            }
            if (params.get("status") != null) {
                req.setStatus((String) params.get("status"));
            }
            if (params.get("sellerNick") != null) {
                req.setSellerNick((String) params.get("sellerNick"));
            }
            if (params.get("type") != null) {
                req.setType((String) params.get("type"));
            }
            // Page values are decimal strings; "3" becomes 3L. A non-numeric value throws
            // NumberFormatException from Long.valueOf, not ApiException.
            if (params.get("pageNo") != null) {
                req.setPageNo(Long.valueOf((String) params.get("pageNo")));
            }
            if (params.get("pageSize") != null) {
                req.setPageSize(Long.valueOf((String) params.get("pageSize")));
            }
            if (params.get("rateStatus") != null) {
                req.setRateStatus((String) params.get("rateStatus"));
            }
        }

        sessionKey = sessionKey == null ? "" : sessionKey;
        TradesBoughtGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionKey);
        if (response.isSuccess()) {
            // The list is converted only when the reported total is above zero; with a total of 0
            // the empty starting array is returned. Given a zero-length array, toArray allocates a
            // new Trade[] sized to the list.
            if (response.getTotalResults() > 0) {
                trades = (Trade[]) response.getTrades().toArray(trades);
            }
            // The tuple holds the total first and the array second. The total is the response's
            // count, not the array length.
            return new TwoTuples(response.getTotalResults(), trades);
        } else {
            if (response.getSubCode() == null)
                throw new ApiException(response.getMsg(), response.getSubMsg());
            else
                throw new ApiException(response.getSubCode(), response.getSubMsg());
        }
    }

    /**
     * 功能描述：搜索用户已卖出的交易数据
     *
     * @param fields     需返回的字段列表
     * @param params     传参Map
     * @param sessionKey 用户授权码
     * @return TwoTuples<Long totalResult, Trade[]> trades 交易数据
     * @throws ApiException
     */
    public static TwoTuples getTradesSold(String fields, Map params, String sessionKey) throws com.taobao.api.ApiException {
        // Mirrors getTradesBought: the same default fields, date parsing, page handling and
        // zero-total rule.
        Trade trades[] = {};
        TradesSoldGetRequest req = new TradesSoldGetRequest();
        if (fields == null || fields.trim().equals("")) {
            fields = "seller_nick,buyer_nick,title,type,created,sid,tid,seller_rate,buyer_rate,"
                    + "status,payment,discount_fee,adjust_fee,post_fee,total_fee,pay_time,end_time,"
                    + "modified,consign_time,buyer_obtain_point_fee,point_fee,real_point_fee,received_payment,"
                    + "commission_fee,pic_path,num_iid,num_iid,num,price,"
                    + "cod_fee,cod_status,"
                    + "shipping_type,receiver_name,receiver_state,receiver_city,"
                    + "receiver_district,receiver_address,receiver_zip,receiver_mobile,receiver_phone,"
                    + "orders.title,orders.pic_path,orders.price,orders.num,orders.iid,orders.num_iid,"
                    + "orders.sku_id,orders.refund_status,orders.status,orders.oid,"
                    + "orders.total_fee,orders.payment,orders.discount_fee,orders.adjust_fee,"
                    + "orders.sku_properties_name,orders.item_meal_name,orders.buyer_rate,"
                    + "orders.seller_rate,orders.outer_iid,orders.outer_sku_id,"
                    + "orders.refund_id,orders.seller_type";
        }
        req.setFields(fields);
        if (params != null) {
            if (params.get("startCreated") != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    req.setStartCreated(format.parse((String) params.get("startCreated")));
                } catch (ParseException e) {
                    throw new ApiException("Date Format Error", "");
                }
            }
            if (params.get("endCreated") != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    req.setEndCreated(format.parse((String) params.get("endCreated")));
                } catch (ParseException e) {
                    throw new ApiException("Date Format Error", "");
                }
            }
            if (params.get("status") != null) {
                req.setStatus((String) params.get("status"));
            }
            // Filters on the buyer's nick, where getTradesBought filters on the seller's.
            if (params.get("buyerNick") != null) {
                req.setBuyerNick((String) params.get("buyerNick"));
            }
            if (params.get("type") != null) {
                req.setType((String) params.get("type"));
            }
            if (params.get("rateStatus") != null) {
                req.setRateStatus((String) params.get("rateStatus"));
            }
            // tag is read here and in the increment search, but not in getTradesBought.
            if (params.get("tag") != null) {
                req.setTag((String) params.get("tag"));
            }
            if (params.get("pageNo") != null) {
                req.setPageNo(Long.valueOf((String) params.get("pageNo")));
            }
            if (params.get("pageSize") != null) {
                req.setPageSize(Long.valueOf((String) params.get("pageSize")));
            }
        }

        sessionKey = sessionKey == null ? "" : sessionKey;
        TradesSoldGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionKey);
        if (response.isSuccess()) {
            if (response.getTotalResults() > 0) {
                // Converted only for a positive total, as in getTradesBought; this list already
                // yields a Trade[], so no cast is needed.
                trades = response.getTrades().toArray(trades);
            }
            return new TwoTuples(response.getTotalResults(), trades);
        } else {
            if (response.getSubCode() == null)
                throw new ApiException(response.getMsg(), response.getSubMsg());
            else
                throw new ApiException(response.getSubCode(), response.getSubMsg());
        }
    }

    /**
     * 功能描述：增量获取卖家已卖出的交易数据
     *
     * @param fields     需返回的字段列表
     * @param params     传参Map
     * @param sessionKey 用户授权码
     * @return ThreeTuples<Long totalResult, Trade[], Boolean hasNext> trades 交易数据
     * @throws ApiException
     */
    public static ThreeTuples getTradesSoldIncrement(String fields, Map params, String sessionKey)
            throws com.taobao.api.ApiException {
        // The three result slots start at 0, an empty array and false. Whichever slot the chosen
        // mode does not fill keeps this value in the returned tuple.
        Long totalResult = 0L;
        Trade trades[] = {};
        Boolean hasNext = false;
        TradesSoldIncrementGetRequest req = new TradesSoldIncrementGetRequest();
        if (fields == null || fields.trim().equals("")) {
            fields = "seller_nick,buyer_nick,title,type,created,sid,tid,seller_rate,buyer_rate,"
                    + "status,payment,discount_fee,adjust_fee,post_fee,total_fee,pay_time,end_time,"
                    + "modified,consign_time,buyer_obtain_point_fee,point_fee,real_point_fee,received_payment,"
                    + "commission_fee,pic_path,num_iid,num_iid,num,price,"
                    + "cod_fee,cod_status,"
                    + "shipping_type,receiver_name,receiver_state,receiver_city,"
                    + "receiver_district,receiver_address,receiver_zip,receiver_mobile,receiver_phone,"
                    + "orders.title,orders.pic_path,orders.price,orders.num,orders.iid,orders.num_iid,"
                    + "orders.sku_id,orders.refund_status,orders.status,orders.oid,"
                    + "orders.total_fee,orders.payment,orders.discount_fee,orders.adjust_fee,"
                    + "orders.sku_properties_name,orders.item_meal_name,orders.buyer_rate,"
                    + "orders.seller_rate,orders.outer_iid,orders.outer_sku_id,"
                    + "orders.refund_id,orders.seller_type";
        }
        req.setFields(fields);
        if (params != null) {
            // The window here is on modification time, not creation time, with the same pattern
            // and error mapping as the other searches.
            if (params.get("startModified") != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    req.setStartModified(format.parse((String) params.get("startModified")));
                } catch (ParseException e) {
                    throw new ApiException("Date Format Error", "");
                }
            }
            if (params.get("endModified") != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    req.setEndModified(format.parse((String) params.get("endModified")));
                } catch (ParseException e) {
                    throw new ApiException("Date Format Error", "");
                }
            }
            if (params.get("status") != null) {
                req.setStatus((String) params.get("status"));
            }
            if (params.get("type") != null) {
                req.setType((String) params.get("type"));
            }
            if (params.get("tag") != null) {
                req.setTag((String) params.get("tag"));
            }
            if (params.get("pageNo") != null) {
                req.setPageNo(Long.valueOf((String) params.get("pageNo")));
            }
            if (params.get("pageSize") != null) {
                req.setPageSize(Long.valueOf((String) params.get("pageSize")));
            }
            // Boolean.valueOf turns the flag on only for "true" in any letter case; any other
            // text, such as "yes", gives false.
            if (params.get("useHasNext") != null) {
                req.setUseHasNext(Boolean.valueOf((String) params.get("useHasNext")));
            }
        }

        sessionKey = sessionKey == null ? "" : sessionKey;
        TradesSoldIncrementGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionKey);
        if (response.isSuccess()) {
            // The mode is read back from the request, so it matches what was actually sent.
            // Boolean.TRUE.equals also treats a null flag as count mode.
            if (Boolean.TRUE.equals(req.getUseHasNext())) {
                hasNext = response.getHasNext();
                // In has-next mode no total is read, so trades are converted when a list came; an
                // empty window or page carries none and leaves the empty array.
                if (response.getTrades() != null)
                    trades = response.getTrades().toArray(trades);
            } else {
                // In count mode the total comes from the response and hasNext stays false.
                totalResult = response.getTotalResults();
                if (response.getTotalResults() > 0) {
                    trades = response.getTrades().toArray(trades);
                }
            }
            // Tuple order is total, trades, hasNext. For example, has-next mode with a page of 2
            // trades gives (0, two trades, the response's flag), and count mode with a total of 5
            // gives (5, the trades, false).
            return new ThreeTuples(totalResult, trades, hasNext);
        } else {
            // Same error mapping as the other trade calls.
            if (response.getSubCode() == null)
                throw new ApiException(response.getMsg(), response.getSubMsg());
            else
                throw new ApiException(response.getSubCode(), response.getSubMsg());
        }

    }
}
