/* Stands in for the Taobao SDK response of taobao.areas.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.Area;
import java.util.List;

public class AreasGetResponse extends TaobaoResponse {

	private List<Area> areas;

	public List<Area> getAreas() {
		return areas;
	}
}
