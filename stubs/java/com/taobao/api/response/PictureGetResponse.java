/* Stands in for the Taobao SDK response of taobao.picture.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.Picture;
import java.util.List;

public class PictureGetResponse extends TaobaoResponse {

	private List<Picture> pictures;
	private Long totalResults;

	public List<Picture> getPictures() {
		return pictures;
	}

	public Long getTotalResults() {
		return totalResults;
	}
}
