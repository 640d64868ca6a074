/* Stands in for the Taobao SDK request of taobao.itemcats.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.ItemcatsGetResponse;
import java.util.Date;

public class ItemcatsGetRequest extends TaobaoRequest<ItemcatsGetResponse> {

	public ItemcatsGetRequest() {
		super("taobao.itemcats.get", ItemcatsGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setCids(String cids) {
		put("cids", cids);
	}

	public void setParentCid(Long parentCid) {
		put("parent_cid", parentCid);
	}

	public void setDatetime(Date datetime) {
		put("datetime", datetime);
	}
}
