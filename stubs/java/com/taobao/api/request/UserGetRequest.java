/* Stands in for the Taobao SDK request of taobao.user.get: the parameters its setters put. */
package com.taobao.api.request;

import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.UserGetResponse;

public class UserGetRequest extends TaobaoRequest<UserGetResponse> {

	public UserGetRequest() {
		super("taobao.user.get", UserGetResponse.class);
	}

	public void setFields(String fields) {
		put("fields", fields);
	}

	public void setNick(String nick) {
		put("nick", nick);
	}
}
