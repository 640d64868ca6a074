/*
 * Fetches layer and point-of-interest lists from a separate service rooted at aroundURL. Each
 * method appends an index.php query naming a controller and action, sends it through the inherited
 * get with optional parameters and paging, and hands the response to Layer.constructLayers or
 * Poi.constructPois.
 */
package weibo4j;

import java.util.List;

import weibo4j.http.PostParameter;

public class Around extends Weibo {

	private static final long serialVersionUID = 5824893165070725216L;
	/**
	 * The base is built per instance from the configured scheme. Paths are appended directly, so a
	 * base set through setAroundURL needs its trailing slash.
	 */
	private String aroundURL = 
		Configuration.getScheme() + "pnotes.sinaapp.com/";

	public Around(String username,String password) {
		super(username, password);
	}

	public String getAroundURL() {
		return aroundURL;
	}

	public void setAroundURL(String mAroundURL) {
		this.aroundURL = mAroundURL;
	}
	public List<Layer> agetFavoriteLayers(Paging paging) throws WeiboException{
		return Layer.constructLayers(get(getAroundURL()+"index.php?c=layers&a=favorite", null, paging,true));
	}

	public List<Poi> agetLayerPois(String lid,Paging paging)
			throws WeiboException {
		return Poi.constructPois(
				get(getAroundURL()
						+"index.php?c=layers&a=show",
						new PostParameter[] { new PostParameter("lid", lid) }, paging,true));
	}
	/**
	 * Unlike the paged overload, this calls the showlayer action and passes no paging.
	 */
	public List<Poi> agetLayerPois(String lid)
	throws WeiboException {
	return Poi.constructPois(
			get(getAroundURL()
					+"index.php?c=layers&a=showlayer",
					new PostParameter[] { new PostParameter("lid", lid) }, null,true));
   }
	// layers of the place with the given place id
	public List<Layer> agetPlaceLayers(String plid)
	        throws WeiboException{
		return Layer.constructLayers(get(getAroundURL()+"index.php?c=places&a=show", new PostParameter[] { new PostParameter("plid", plid) }, null,true));
	}
}
