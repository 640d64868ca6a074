/*
 * Holds one user's profile and credential fields as a Serializable bean, with UserColumns naming
 * the matching content-provider URI and columns. Every instance field is an object type, so any
 * may be null until set. The accessors only store and return values, with no validation or
 * conversion.
 */
package com.fenrario.mowb.vo;

import android.graphics.drawable.Drawable;
import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * 用户对象
 * 
 */
public class User implements Serializable{
	/**
	 * Fixed so serialized instances stay readable across compatible class changes; changing it
	 * makes existing serialized data unreadable.
	 */
	private static final long serialVersionUID = -7772814658102846062L;
	/**
	 * Boxed types let each field be null, meaning unset; unboxing a null getter result into a
	 * primitive throws NullPointerException.
	 */
	private Long uid;
	private String name;
	private String screen_name;
	private Integer ulevel;
	private Long ufromid;
	private Integer ufrom;
	private Integer utime;
	private Integer created_at;
	private Integer state;
	private String url;
	private String description;
	private String gender;
	private String meta;
	private String impression;
	private String token;
	private String tokenSecret;
	
	/**
	 * Column names for the user table reached through CONTENT_STR; BaseColumns contributes _ID and
	 * _COUNT.
	 */
	public static final class UserColumns implements BaseColumns {

		public static final String CONTENT_STR = "content://com.fenrario.mowb.content.userprovider/user";
		
		public static final String ULEVEL = "ulevel";
		public static final String UTIME = "utime";
		/**
		 * The uid is stored in the standard _id column, which Android cursor adapters such as
		 * CursorAdapter require.
		 */
		public static final String UID = _ID;
		public static final String NAME = "name";
		public static final String SCREEN_NAME = "screen_name";
		public static final String GENDER = "gender";
		public static final String STATE = "state";
		public static final String UFROM = "ufrom";
		public static final String UFROMID = "ufromid";
		public static final String DESCRIPTION = "description";
		public static final String URL = "url";
		/**
		 * This column is profile_image_url, and User has no field of that name; the Drawable in
		 * uimage is held separately from it.
		 */
		public static final String UIMAGE = "profile_image_url";
		public static final String META = "meta";
		public static final String IMPRESSION = "impression";
		public static final String TOKEN = "token";
		public static final String TOKEN_SECRET = "token_secret";
		public static final String CREATE_AT = "created_at";
	}
	/**
	 * 用户头像; a Drawable does not serialize, so it is left out of the serialized form.
	 */
	private transient Drawable uimage;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public Integer getUfrom() {
		return ufrom;
	}

	public void setUfrom(Integer ufrom) {
		this.ufrom = ufrom;
	}

	
	public Long getUfromid() {
		return ufromid;
	}

	public void setUfromid(Long ufromid) {
		this.ufromid = ufromid;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns null after deserialization, since transient fields are not restored; the image must
	 * be set again.
	 */
	public Drawable getUimage() {
		return uimage;
	}

	public void setUimage(Drawable uimage) {
		this.uimage = uimage;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public Integer getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Integer created_at) {
		this.created_at = created_at;
	}

	public Integer getUtime() {
		return utime;
	}

	public void setUtime(Integer utime) {
		this.utime = utime;
	}

	public Integer getUlevel() {
		return ulevel;
	}

	public void setUlevel(Integer ulevel) {
		this.ulevel = ulevel;
	}

	public String getImpression() {
		return impression;
	}

	public void setImpression(String impression) {
		this.impression = impression;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}


}
