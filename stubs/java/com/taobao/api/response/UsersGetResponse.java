/* Stands in for the Taobao SDK response of taobao.users.get: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.User;
import java.util.List;

public class UsersGetResponse extends TaobaoResponse {

	private List<User> users;

	public List<User> getUsers() {
		return users;
	}
}
