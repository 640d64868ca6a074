/* Stands in for the Taobao SDK request of taobao.itemprops.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.ItempropsGetResponse;
import java.util.Date;

/**
 * The SDK class keeps each parameter in a field with a getter; this stub keeps none and only calls
 * put.
 */
public class ItempropsGetRequest extends TaobaoRequest<ItempropsGetResponse> {

	public ItempropsGetRequest() {
		super("taobao.itemprops.get", ItempropsGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setChildPath(String childPath) {
		put("child_path", childPath);
	}

	public void setCid(Long cid) {
		put("cid", cid);
	}

	public void setPid(Long pid) {
		put("pid", pid);
	}

	public void setParentPid(Long parentPid) {
		put("parent_pid", parentPid);
	}

	public void setIsKeyProp(Boolean isKeyProp) {
		put("is_key_prop", isKeyProp);
	}

	public void setIsSaleProp(Boolean isSaleProp) {
		put("is_sale_prop", isSaleProp);
	}

	public void setIsColorProp(Boolean isColorProp) {
		put("is_color_prop", isColorProp);
	}

	public void setIsEnumProp(Boolean isEnumProp) {
		put("is_enum_prop", isEnumProp);
	}

	public void setIsInputProp(Boolean isInputProp) {
		put("is_input_prop", isInputProp);
	}

	public void setIsItemProp(Boolean isItemProp) {
		put("is_item_prop", isItemProp);
	}

	public void setDatetime(Date datetime) {
		put("datetime", datetime);
	}
}
