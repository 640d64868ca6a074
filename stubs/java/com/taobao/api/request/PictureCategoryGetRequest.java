/* Stands in for the Taobao SDK request of taobao.picture.category.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.PictureCategoryGetResponse;

/**
 * Unlike the SDK class, no fields or getters here; setters just call put.
 */
public class PictureCategoryGetRequest extends TaobaoRequest<PictureCategoryGetResponse> {

	public PictureCategoryGetRequest() {
		super("taobao.picture.category.get", PictureCategoryGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setPictureCategoryName(String pictureCategoryName) {
		put("picture_category_name", pictureCategoryName);
	}

	public void setType(String type) {
		put("type", type);
	}

	public void setPictureCategoryId(Long pictureCategoryId) {
		put("picture_category_id", pictureCategoryId);
	}

	public void setParentId(Long parentId) {
		put("parent_id", parentId);
	}
}
