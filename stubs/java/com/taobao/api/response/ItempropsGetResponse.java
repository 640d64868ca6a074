/* Stands in for the Taobao SDK response of taobao.itemprops.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.ItemProp;
import java.util.Date;
import java.util.List;

public class ItempropsGetResponse extends TaobaoResponse {

	private List<ItemProp> itemProps;
	private Date lastModified;

	public List<ItemProp> getItemProps() {
		return itemProps;
	}

	public Date getLastModified() {
		return lastModified;
	}
}
