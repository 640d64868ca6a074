/*
 * Looks up user records by nick, either one user or several in a batch, through the shared client
 * adapter. Both paths fill a default field list when none is given, send a null nick as an empty
 * string, and turn an unsuccessful response into an ApiException. The shorter overloads only pass
 * null for the arguments they omit. The single lookup sends a session key; the batch lookup calls
 * execute without one.
 */
package com.torsavio.api.core;

import com.taobao.api.ApiException;
import com.taobao.api.domain.User;
import com.taobao.api.request.UserGetRequest;
import com.taobao.api.request.UsersGetRequest;
import com.taobao.api.response.UserGetResponse;
import com.taobao.api.response.UsersGetResponse;

/**
 * 用户域API
 *
 */

public class UserDomainApi {

    /**
     * 功能描述：根据用户昵称获取用户详细信息
     *
     * @param fields     需返回的字段列表
     * @param nick       用户昵称
     * @param sessionKey 用户授权码
     * @return User 用户
     * @throws ApiException
     */
    public static User getUser(String fields, String nick, String sessionKey) throws com.taobao.api.ApiException {
        UserGetRequest req = new UserGetRequest();
        // A blank field list falls back to this default. A null nick is still set on the request,
        // as an empty string, whereas the trade methods leave null inputs unset.
        if (fields == null || fields.trim().equals("")) fields = "user_id,uid,nick,sex,buyer_credit,seller_credit,location,created,last_visit,birthday,type,status,alipay_no,alipay_account,alipay_account,email,consumer_protection,alipay_bind";
        req.setFields(fields);
        nick = nick == null ? "" : nick;
        req.setNick(nick);
        // A null key is sent as an empty string, as in the trade calls.
        sessionKey = sessionKey == null ? "" : sessionKey;
        UserGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionKey);
        if (response.isSuccess()) {
            return response.getUser();
        } else {
            if (response.getSubCode() == null)
                throw new ApiException(response.getMsg(), response.getSubMsg());
            else
                throw new ApiException(response.getSubCode(), response.getSubMsg());
        }

    }

    /**
     * 功能描述：根据用户昵称获取用户详细信息
     *
     * @param fields 需返回的字段列表
     * @param nick   用户昵称
     * @return User 用户
     * @throws ApiException
     */
    public static User getUser(String fields, String nick) throws ApiException {
        // The null session key becomes an empty string in the three-argument overload.
        return getUser(fields, nick, null);
    }

    /**
     * 功能描述：根据用户昵称获取用户详细信息
     *
     * @param nick 用户昵称
     * @return User 用户
     * @throws ApiException
     */
    public static User getUser(String nick) throws ApiException {
        // Both the field list and the session key fall back to the three-argument overload's
        // defaults.
        return getUser(null, nick, null);
    }

    /**
     * 功能描述：批量获取用户信息
     *
     * @param fields 需返回的字段列表
     * @param nicks  用户昵称
     * @return User[] 用户
     * @throws ApiException
     */
    public static User[] getUsers(String fields, String nicks)
            throws ApiException {
        // The zero-length array serves as the type template for toArray below.
        User users[] = {};
        UsersGetRequest req = new UsersGetRequest();
        if (fields == null || fields.trim().equals("")) {
            // This batch default is shorter than the single-user default list.
            fields = "user_id,nick,sex,buyer_credit,seller_credit,location,created,last_visit";
        }
        req.setFields(fields);
        nicks = nicks == null ? "" : nicks;
        req.setNicks(nicks);

        UsersGetResponse response = OpenServiceClient.getClientAdapter().execute(req);
        if (response.isSuccess()) {
            // Unlike the trade searches, the list is converted without checking a count, so the
            // array length equals the number of users in the response.
            users = response.getUsers().toArray(users);
            return users;
        } else {
            if (response.getSubCode() == null)
                throw new ApiException(response.getMsg(), response.getSubMsg());
            else
                throw new ApiException(response.getSubCode(), response.getSubMsg());
        }

    }

    /**
     * 功能描述：批量获取用户信息
     *
     * @param nicks  用户昵称
     * @return User[] 用户
     * @throws ApiException
     */
    public static User[] getUsers(String nicks)
            throws ApiException {
        // Null fields selects the batch default field list.
        return getUsers(null, nicks);
    }
}
