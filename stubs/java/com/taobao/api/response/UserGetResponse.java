/* Stands in for the Taobao SDK response of taobao.user.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.User;

public class UserGetResponse extends TaobaoResponse {

	private User user;

	public User getUser() {
		return user;
	}
}
