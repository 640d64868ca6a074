/*
 * Client for a separate location-based posting service rooted at mbaseURL. Reads go through the
 * inherited get with parameter arrays and paging. Writes go through http.post, or through
 * http.multPartURL when an image is attached. Each response is handed to a model constructor:
 * MPost, MUser, MPath, Comment or User. Free text for posts and paths is URL-encoded first unless
 * it already appears encoded.
 */
package weibo4j;

import java.util.ArrayList;
import java.util.List;

import weibo4j.http.ImageItem;
import weibo4j.http.PostParameter;
import weibo4j.util.URLEncodeUtils;

public class Post extends Weibo {

	private static final long serialVersionUID = 5824893165070725216L;
	/**
	 * Each instance builds its base from the configured scheme. Endpoints are appended directly,
	 * so a base set through setMbaseURL needs its trailing slash.
	 */
	private String mbaseURL = 
		Configuration.getScheme() + "mlbs.sinaapp.com/";

	public Post(String username,String password) {
		super(username, password);
	}


	public String getMbaseURL() {
		return mbaseURL;
	}
	public void setMbaseURL(String baseURL) {
		this.mbaseURL = baseURL;
	}
	public List<MPost> mgetFriendsTimeline(Paging paging) throws WeiboException{
		return MPost.constructMPosts(get(getMbaseURL()+"posts.php?c=json&a=show", null, paging,true));
	}
	public MPost mdestroyStatus(Long statusId) throws WeiboException {
		// The status id is joined into the path with a .json suffix, and the consumer key from
		// Constants is sent as source.
		return new MPost(http.post(getMbaseURL() + "statuses/destroy/"
				+ statusId + ".json", new PostParameter[] { new PostParameter(
				"source", Constants.CONSUMER_KEY) }, true));
	}
	public MPost mcreateFavorite(Long id) throws WeiboException {
		// Favoriting posts the id to the support action. The id is turned into text by
		// concatenation, so a null id is sent as null.
		return new MPost(http.post(getMbaseURL()+"posts.php?c=json&a=support",new PostParameter[]{new PostParameter("id", ""+id)}, true));
	}
	
	public MPost mdestroyFavorite(Long id) throws WeiboException {
		return new MPost(http.post(getMbaseURL() + "favorites/destroy/" + id
				+ ".json", new PostParameter[] { new PostParameter("source",
				Constants.CONSUMER_KEY) }, true));
	}

	public List<Count> mgetCounts(String ids) throws WeiboException {
		return null;
	}

	public MUser mshowUser(String id) throws WeiboException {
		return new MUser(
				get(getMbaseURL()+"users.php?c=json&a=show&uid="+id, http.isAuthenticationEnabled())
						.asJSONObject());
	}


	public MUser mshowUserByNickname(String nickname) {
		return null;
	}
	public List<MPost> mgetUserTimeline(String id, Paging paging)
			throws WeiboException {
		return MPost.constructMPosts(get(
				getMbaseURL()+"posts.php?c=json&a=show",
				new PostParameter[] { new PostParameter("uid", id) },
				paging, true));
	}

	public List<MPost> mgetFavorites(String id, Integer page)
			throws WeiboException {
		// This request uses the inherited base URL, not mbaseURL, and passes the page as a single
		// parameter. A null page becomes the text null.
		return MPost.constructMPosts(get(getBaseURL()+"favorites/"+id+".json", "page",
				String.valueOf(page), true));
	}
	public List<MPath> mgetFriendsPath(Paging paging) throws WeiboException{
		return MPath.constructMPaths(get(getMbaseURL()+"paths.php?c=json", null, paging,true));
	}
	public List<MPath> mgetUserPathTimeline(String uid, Paging paging) throws WeiboException{
		return MPath.constructMPaths(get(getMbaseURL()+"paths.php?c=json&a=user", new PostParameter[] {new PostParameter("uid", uid)}, paging,true));
	}
	public MPath updatePath(String text) throws WeiboException{
		// Encoding only text that is not yet encoded stops a caller's already encoded text from
		// being encoded twice.
		if(!URLEncodeUtils.isURLEncoded(text)){
			text=URLEncodeUtils.encodeURL(text);
		}
		return new MPath(
				http.post(getMbaseURL()+"paths.php?c=json&a=create", new PostParameter[] {new PostParameter("text", text)}, true));
	}
    public List<User> searchRecommands(Query query) throws WeiboException {
    	List<User> users;
		try {
			users = User.constructUsers(
					get(getMbaseURL()+"softwares.php?c=json", query.getParameters(),true
						));
		} catch (WeiboException te) {
			// A 404 means no recommendations and yields an empty list. Any other failure
			// propagates.
			if (404 == te.getStatusCode()) {
				users = new ArrayList<User>(0);
			} else {
				throw te;
			}
		}

		return users ;
	}
    public MPost updatePost(String status,int lantitude,int longitude) throws WeiboException{
        if (!URLEncodeUtils.isURLEncoded(status)) {
            status = URLEncodeUtils.encodeURL(status);
        }
		return new MPost(http.post(
				getMbaseURL()+"posts.php?c=json&a=create",
				new PostParameter[] {new PostParameter("text", status),new PostParameter("lantitude", lantitude),new PostParameter("longitude", longitude)}
				, true));
    }
    /**
     * Here the coordinates are doubles and the image goes in a multipart body to createimg. The
     * int overload posts plain form parameters to create.
     */
    public MPost updatePost(String status,ImageItem item,double lantitude,double longitude) throws WeiboException{
        if (!URLEncodeUtils.isURLEncoded(status)) {
            status = URLEncodeUtils.encodeURL(status);
        }
		return new MPost(
				http.multPartURL(
						getMbaseURL()+"posts.php?c=json&a=createimg",
						new PostParameter[] {new PostParameter("text", status),new PostParameter("lantitude", lantitude),new PostParameter("longitude", longitude)},item,true
								));
    }
    public MUser verifyCredentials(String name,String screen_name,String location,String description,String gender,String profile_image_url)
	throws WeiboException{
		return new MUser(
				get(getMbaseURL()+"users.php?c=json&a=verify",
						new PostParameter[] { new PostParameter("name", name),  
						new PostParameter("screen_name", screen_name), 
						new PostParameter("location", location), 
						new PostParameter("description", description), 
						new PostParameter("gender", gender), 
						new PostParameter("profile_image_url", profile_image_url)
				 }, true).
						asJSONObject());
	}
	/**
	 * The coordinates and distance are ints, sent with the same lantitude spelling that MPost
	 * reads.
	 */
	public List<MPost> mgetNearBy(int lantitude, int longitude, int distance,Paging paging) throws WeiboException {
		return MPost.constructMPosts(get(getMbaseURL()+"posts.php?c=json&a=nearby",new PostParameter[]{new PostParameter("lantitude", lantitude),
				new PostParameter("longitude", longitude),new PostParameter("distance", distance)
		},paging, true));
	}
	public void addPostToPath(String path,String post) throws WeiboException{
		// The response is discarded and nothing is returned.
		http.post(
				getMbaseURL()+"paths.php?c=json&a=addpost",
				new PostParameter[] { new PostParameter("path", path),new PostParameter("post", post) }
				, true);
	}
	public List<MPost> mgetPathPosts(String pid,Paging paging) throws WeiboException{
		return MPost.constructMPosts(get(
				getMbaseURL()+"paths.php?c=json&a=path",
				new PostParameter[] { new PostParameter("pid", pid) },
				paging, true));
	}

	/**
	 * 更新一条评论
	 * @param text 评论内容
	 * @param id 点评的对象id
	 * @return
	 * @throws WeiboException
	 */
	public Comment mupdateComment(String text,String id)throws WeiboException{
		// Unlike the post and path writers, this sends the comment text as given, with no encoding
		// check.
		return new Comment(
				http.post(getMbaseURL()+"comments.php?c=json&a=create", new PostParameter[] {
						new PostParameter("text", text), new PostParameter("id", id) }, true));
		
	}
	
	/**
	 * 获取评论列表
	 * @param id
	 * @param paging
	 * @return
	 * @throws WeiboException
	 */
	public List<Comment> mgetComments(String id,Paging paging)throws WeiboException{
		// id names the commented object, as in mupdateComment, and the results come back paged.
		return Comment.constructComments( get(getMbaseURL()+"comments.php?c=json&a=show",
				new PostParameter[]{new PostParameter("id", id)}, paging, true));
		
	}
	
}
