/* Stands in for the Taobao SDK response of taobao.picture.category.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.PictureCategory;
import java.util.List;

public class PictureCategoryGetResponse extends TaobaoResponse {

	private List<PictureCategory> pictureCategories;

	public List<PictureCategory> getPictureCategories() {
		return pictureCategories;
	}
}
