/* Stands in for the Taobao SDK response of taobao.huabao.poster.goodsinfo.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.PosterGoodsInfo;
import java.util.List;

public class HuabaoPosterGoodsinfoGetResponse extends TaobaoResponse {

	private List<PosterGoodsInfo> goodsinfolist;

	public List<PosterGoodsInfo> getGoodsinfolist() {
		return goodsinfolist;
	}
}
