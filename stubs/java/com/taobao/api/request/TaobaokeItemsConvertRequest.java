/* Stands in for the Taobao SDK request of taobao.taobaoke.items.convert: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.TaobaokeItemsConvertResponse;

/**
 * No getters or fields here, unlike the SDK class; setters only call put.
 */
public class TaobaokeItemsConvertRequest extends TaobaoRequest<TaobaokeItemsConvertResponse> {

	public TaobaokeItemsConvertRequest() {
		super("taobao.taobaoke.items.convert", TaobaokeItemsConvertResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setNick(String nick) {
		put("nick", nick);
	}

	public void setOuterCode(String outerCode) {
		put("outer_code", outerCode);
	}

	public void setNumIids(String numIids) {
		put("num_iids", numIids);
	}

	public void setPid(Long pid) {
		put("pid", pid);
	}

	public void setIsMobile(Boolean isMobile) {
		put("is_mobile", isMobile);
	}
}
