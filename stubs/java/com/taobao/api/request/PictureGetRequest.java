/* Stands in for the Taobao SDK request of taobao.picture.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.PictureGetResponse;
import java.util.Date;

/**
 * The SDK class holds each value, dates included, in a getter-backed field; this stub only
 * forwards them to put.
 */
public class PictureGetRequest extends TaobaoRequest<PictureGetResponse> {

	public PictureGetRequest() {
		super("taobao.picture.get", PictureGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setDeleted(String deleted) {
		put("deleted", deleted);
	}

	public void setTitle(String title) {
		put("title", title);
	}

	public void setOrderBy(String orderBy) {
		put("order_by", orderBy);
	}

	public void setPictureId(Long pictureId) {
		put("picture_id", pictureId);
	}

	public void setPictureCategoryId(Long pictureCategoryId) {
		put("picture_category_id", pictureCategoryId);
	}

	public void setPageNo(Long pageNo) {
		put("page_no", pageNo);
	}

	public void setPageSize(Long pageSize) {
		put("page_size", pageSize);
	}

	public void setModifiedTime(Date modifiedTime) {
		put("modified_time", modifiedTime);
	}

	public void setStartDate(Date startDate) {
		put("start_date", startDate);
	}

	public void setEndDate(Date endDate) {
		put("end_date", endDate);
	}
}
