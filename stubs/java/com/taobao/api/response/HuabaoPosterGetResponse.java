/* Stands in for the Taobao SDK response of taobao.huabao.poster.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.Poster;
import com.taobao.api.domain.PosterPicture;
import java.util.List;

public class HuabaoPosterGetResponse extends TaobaoResponse {

	private Poster poster;
	private List<PosterPicture> pics;

	public Poster getPoster() {
		return poster;
	}

	public List<PosterPicture> getPics() {
		return pics;
	}
}
