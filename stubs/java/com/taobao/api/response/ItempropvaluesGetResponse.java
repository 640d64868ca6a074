/* Stands in for the Taobao SDK response of taobao.itempropvalues.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.PropValue;
import java.util.Date;
import java.util.List;

public class ItempropvaluesGetResponse extends TaobaoResponse {

	private List<PropValue> propValues;
	private Date lastModified;

	public List<PropValue> getPropValues() {
		return propValues;
	}

	public Date getLastModified() {
		return lastModified;
	}
}
