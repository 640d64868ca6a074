package weibo4j;

import java.io.Serializable;

import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

public class MUser extends User implements Serializable {
	private static final long serialVersionUID = -2196696281129654305L;

	private long uid ;
	private int ufrom;	
	private int ufromid;
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public int getUfrom() {
		return ufrom;
	}
	public void setUfrom(int ufrom) {
		this.ufrom = ufrom;
	}
	public int getUfromid() {
		return ufromid;
	}
	public void setUfromid(int ufromid) {
		this.ufromid = ufromid;
	}
	/**
	 * 用来构造用户对象的方法
	 * 
	 * @param json
	 *            包含用户信息的JSON数据包
	 * @throws WeiboException
	 */
	public MUser(JSONObject json) throws WeiboException {
		super(json);
		init(json);
	}
	/**
	 * This runs after the User constructor. uid is read with getLong and then copied into id, so id
	 * holds uid instead of the value User read.
	 */
	private void init(JSONObject json) throws WeiboException {
		// A null object leaves uid, ufrom and ufromid at 0 and id as User set it.
		if (json != null) {
			try {
    			uid = json.getLong("uid");
    			ufrom = json.getInt("ufrom");
    			ufromid = json.getInt("ufromid");
				id=uid;
			} catch (JSONException jsone) {
				throw new WeiboException(jsone.getMessage() + ":"
						+ json.toString(), jsone);
			}
		}
	}
}
