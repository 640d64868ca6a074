/* Stands in for the Taobao SDK request of taobao.users.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.UsersGetResponse;

public class UsersGetRequest extends TaobaoRequest<UsersGetResponse> {

	public UsersGetRequest() {
		super("taobao.users.get", UsersGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setNicks(String nicks) {
		put("nicks", nicks);
	}
}
