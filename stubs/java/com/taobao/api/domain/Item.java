/* Stands in for the Taobao SDK domain class Item: the fields the client maps from the JSON answer. */
package com.taobao.api.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Getters only, so values arrive by reflection, with skus and location filled as nested Sku and
 * Location objects.
 */
public class Item implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long numIid;
	private String title;
	private String nick;
	private Long cid;
	private String price;
	private String picUrl;
	private Long volume;
	private Long score;
	private Location location;
	private String wapDetailUrl;
	private List<Sku> skus;

	public Long getNumIid() {
		return numIid;
	}

	public String getTitle() {
		return title;
	}

	public String getNick() {
		return nick;
	}

	public Long getCid() {
		return cid;
	}

	public String getPrice() {
		return price;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public Long getVolume() {
		return volume;
	}

	public Long getScore() {
		return score;
	}

	public Location getLocation() {
		return location;
	}

	public String getWapDetailUrl() {
		return wapDetailUrl;
	}

	public List<Sku> getSkus() {
		return skus;
	}
}
