/*
 * Extends the status model with the post fields of the location service. Each constructor first
 * lets Status parse the JSON. Then init reads stype, sid, the coordinates and the support count
 * from the same object and sets the inherited user field to an MUser. constructMPosts turns a JSON
 * array response into a list in array order.
 */
package weibo4j;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import weibo4j.http.Response;
import weibo4j.org.json.JSONArray;
import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

public class MPost extends Status implements Serializable {

	private static final long serialVersionUID = -8180265370210648282L;
	
	/**
	 * 获取帖子类型
	 * @return 帖子类型
	 */
	public int getStype() {
		return stype;
	}
	
	/**
	 * 设置  帖子类型
	 * @param stype  帖子类型
	 */
	public void setStype(int stype) {
		this.stype = stype;
	}

	
	
	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	private int stype;
    private long sid;
    
    public MPost(Response res) throws WeiboException {
        super(res);
        JSONObject json = res.asJSONObject();
        init(json);
    }

    public MPost(JSONObject json) throws WeiboException, JSONException {
        super(json);
        init(json);
    }

    protected void init(JSONObject json) throws WeiboException {
        try {      
            // Every key read here is required. A missing or mistyped one raises JSONException,
            // which is rethrown as WeiboException carrying the message and the full JSON text.
            stype=json.getInt("stype");
            sid=json.getLong("sid");
            // The latitude key is spelled lantitude, matching the parameter name that Post sends.
            // Both coordinates are read as ints.
            latitude=json.getInt("lantitude");
            longitude=json.getInt("longitude");
            support=json.getInt("support");
            user=new MUser(json.getJSONObject("user"));
    		// A retweeted post is parsed recursively as another MPost, so nested posts must carry
    		// the same required keys.
    		if (!json.isNull("retweeted_status")) {
    			retweetDetails = new MPost(
    					json.getJSONObject("retweeted_status"));
    		}
        } catch (JSONException je) {
            throw new WeiboException(je.getMessage() + ":"
                    + json.toString(), je);
        }
    }
    
    public static List<MPost> constructMPosts(Response response)throws WeiboException{
    	try{
    		JSONArray list = response.asJSONArray();
    		int size = list.length();
    		List<MPost> statuses = new ArrayList<MPost>(size);
    		for (int i = 0; i < size; i++) {
    			statuses.add(new MPost(list.getJSONObject(i)));
    		}
    		return statuses;
    	}catch(JSONException jsone){
    		throw new WeiboException(jsone);
    	}
    }

    private int support;
    public int getSupports(){
    	return support;
    }
}
