package com.fenrario.mowb.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import weibo4j.WeiboImage;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * 图片缓存: images are kept as files in a cache directory, named after their URL (or the
 * name the image was given).
 */
public class MyCacheManager {

	public static String getDataCacheDir(Context context) {
		return dir(context.getCacheDir(), "images");
	}

	public static String getFourImageDir(Context context) {
		return dir(context.getFilesDir(), "fourimage");
	}

	private static String dir(File parent, String name) {
		File dir = new File(parent, name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The cache file of an image: its name, or the md5 of its URL. */
	public static File cacheFile(String dir, String url, String name) {
		if (name == null) {
			try {
				byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
				name = String.format("%032x", new BigInteger(1, md5));
			} catch (Exception e) {
				name = Integer.toHexString(url.hashCode());
			}
		}
		return new File(dir, name);
	}

	/** Writes the image's bitmap to the cache and returns the file's path (null on failure). */
	public static String saveCacheFile(String dir, WeiboImage image) {
		File file = cacheFile(dir, image.url, image.name);
		try {
			save(file, image.bitmap);
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}

	private static void save(File file, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** Reads the image's bitmap from the cache into it; the bitmap stays null on a miss. */
	public static WeiboImage loadCacheFile(String dir, WeiboImage image) {
		File file = cacheFile(dir, image.url, image.name);
		if (file.exists()) {
			image.bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		return image;
	}

	/** The cached bitmap of a URL, or null. */
	public static Bitmap loadCacheFile(String dir, String url) {
		if (dir == null || url == null) {
			return null;
		}
		return loadCacheFile(dir, new WeiboImage(url)).bitmap;
	}

	/** Saves a picture under the given name and adds it to the media store's images. */
	public static void saveFourImage(ContentResolver resolver, long time, String dir, String name, Bitmap bitmap) {
		File file = new File(dir, name);
		try {
			save(file, bitmap);
		} catch (IOException e) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.DATE_TAKEN, time);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		try {
			resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (IllegalArgumentException e) {
			// A media store that refuses _data (newer Android) leaves the file in dir alone.
		}
	}
}
