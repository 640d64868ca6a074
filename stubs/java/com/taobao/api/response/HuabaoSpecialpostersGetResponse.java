/* Stands in for the Taobao SDK response of taobao.huabao.specialposters.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.Poster;
import java.util.List;

public class HuabaoSpecialpostersGetResponse extends TaobaoResponse {

	private List<Poster> posters;

	public List<Poster> getPosters() {
		return posters;
	}
}
