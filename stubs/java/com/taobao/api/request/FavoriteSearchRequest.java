/* Stands in for the Taobao SDK request of taobao.favorite.search: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.FavoriteSearchResponse;

public class FavoriteSearchRequest extends TaobaoRequest<FavoriteSearchResponse> {

	public FavoriteSearchRequest() {
		super("taobao.favorite.search", FavoriteSearchResponse.class);
	}

	public void setUserNick(String userNick) {
		put("user_nick", userNick);
	}

	public void setCollectType(String collectType) {
		put("collect_type", collectType);
	}

	public void setPageNo(Long pageNo) {
		put("page_no", pageNo);
	}
}
