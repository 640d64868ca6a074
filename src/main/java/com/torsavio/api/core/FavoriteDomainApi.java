/*
 * Searches a user's favourites through the open platform with a session key. It returns the total
 * count and the current page of collected items as a pair, or throws ApiException when the call
 * fails.
 */
package com.torsavio.api.core;

import com.torsavio.api.domain.TwoTuples;
import com.taobao.api.ApiException;
import com.taobao.api.domain.CollectItem;
import com.taobao.api.request.FavoriteSearchRequest;
import com.taobao.api.response.FavoriteSearchResponse;

public class FavoriteDomainApi {

	/**
	 * 搜索收藏
	 * 
	 * @param userNick
	 * @param collectType
	 * @param pageNo
	 * @param sessionKey
	 * @return
	 * @throws ApiException
	 */

	public static TwoTuples searchFavorite(String userNick, String collectType,
			Long pageNo, String sessionKey) throws ApiException {
		Long totalResults = 0L;
		CollectItem[] result = new CollectItem[0];

		FavoriteSearchRequest req = new FavoriteSearchRequest();
		// Null nick and collect type are sent as empty strings; a null page number means page 1.
		userNick = (userNick == null) ? "" : userNick;
		req.setUserNick(userNick);
		collectType = (collectType == null) ? "" : collectType;
		req.setCollectType(collectType);

		pageNo = (pageNo == null) ? 1L : pageNo;
		req.setPageNo(pageNo);
		sessionKey = (sessionKey == null) ? "" : sessionKey;

		FavoriteSearchResponse response = OpenServiceClient.getClientAdapter()
				.execute(req, sessionKey);

		if (response.isSuccess()) {
			totalResults = response.getTotalResults();
			// toArray with a zero-length array returns a new array sized to the response list.
			result = response.getCollectItems().toArray(result);

			// The pair holds (total results, items of this page).
			TwoTuples tt = new TwoTuples(totalResults, result);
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

}
