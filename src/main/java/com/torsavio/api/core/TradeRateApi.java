/*
 * Searches trade ratings for one item of one seller through the shared client adapter and returns
 * the ratings with their total count.
 */
package com.torsavio.api.core;

import com.torsavio.api.domain.TwoTuples;
import com.taobao.api.ApiException;
import com.taobao.api.domain.TradeRate;
import com.taobao.api.request.TraderatesSearchRequest;
import com.taobao.api.response.TraderatesSearchResponse;

import java.util.List;
import java.util.Map;

/**
 * 交易评价API
 */

public class TradeRateApi {

    /**
     * 功能描述：搜索评价
     *
     * @param num_iid     商品数字ID
     * @param seller_nick 卖家昵称
     * @param params      传参Map
     * @return TwoTuples<List<TradeRate>, Long totalResult> 交易评价
     * @throws ApiException
     */
    public static TwoTuples searchTradeRate(Long num_iid, String seller_nick, Map params) throws ApiException {
        TraderatesSearchRequest req = new TraderatesSearchRequest();
        // Item id and seller nick are set as given, even when null. Unlike the trade calls,
        // execute is sent without a session key.
        req.setNumIid(num_iid);
        req.setSellerNick(seller_nick);
        if (params != null) {
            // Only the page keys are read, and their values must be decimal strings.
            if (params.get("pageNo") != null) req.setPageNo(Long.valueOf((String) params.get("pageNo")));
            if (params.get("pageSize") != null) req.setPageSize(Long.valueOf((String) params.get("pageSize")));
        }

        TraderatesSearchResponse response = OpenServiceClient.getClientAdapter().execute(req);
        if (response.isSuccess()) {
            List<TradeRate> tradeRateSearch = response.getTradeRates();
            Long count = response.getTotalResults();
            // The list comes first and the count second, the reverse of the trade searches'
            // tuples. The list is returned as is, not converted to an array.
            return new TwoTuples(tradeRateSearch, count);
        } else {
            if (response.getSubCode() == null)
                throw new ApiException(response.getMsg(), response.getSubMsg());
            else
                throw new ApiException(response.getSubCode(), response.getSubMsg());
        }
    }
}
