/* Stands in for the Taobao SDK request of taobao.itempropvalues.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.ItempropvaluesGetResponse;
import java.util.Date;

public class ItempropvaluesGetRequest extends TaobaoRequest<ItempropvaluesGetResponse> {

	public ItempropvaluesGetRequest() {
		super("taobao.itempropvalues.get", ItempropvaluesGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setPvs(String pvs) {
		put("pvs", pvs);
	}

	public void setCid(Long cid) {
		put("cid", cid);
	}

	public void setDatetime(Date datetime) {
		put("datetime", datetime);
	}
}
