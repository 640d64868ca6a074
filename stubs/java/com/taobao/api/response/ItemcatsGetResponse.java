/* Stands in for the Taobao SDK response of taobao.itemcats.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.ItemCat;
import java.util.Date;
import java.util.List;

public class ItemcatsGetResponse extends TaobaoResponse {

	private List<ItemCat> itemCats;
	private Date lastModified;

	public List<ItemCat> getItemCats() {
		return itemCats;
	}

	public Date getLastModified() {
		return lastModified;
	}
}
