package com.fenrario.mowb.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import weibo4j.WeiboImage;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.fenrario.mowb.cache.MyCacheManager;

/**
 * 图片工具: fetches images over HTTP and sorts the URLs a screen shows into those to download
 * and those already in the cache.
 */
public class BitmapUtil {

	public static byte[] getHttpFile(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return FileUtil.readStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	public static Bitmap getBitmap(String url) throws IOException {
		byte[] data = getHttpFile(url);
		return data == null ? null : getPicFromBytes(data, null);
	}

	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}

	public static void addImgeUrl(String url, String cacheDir, List<WeiboImage> toDownload, List<WeiboImage> cached) {
		addImgeUrlWithName(url, cacheDir, toDownload, cached, null);
	}

	/** Adds the URL to the cached list when its file is there (nothing otherwise). */
	public static void addImgeUrlFromCache(String url, String cacheDir, List<WeiboImage> cached) {
		if (url != null && url.length() > 0 && MyCacheManager.cacheFile(cacheDir, url, null).exists()) {
			cached.add(new WeiboImage(url));
		}
	}

	/** Adds the URL, cached under the given name, to the cached list or to the download list. */
	public static void addImgeUrlWithName(String url, String cacheDir, List<WeiboImage> toDownload,
			List<WeiboImage> cached, String name) {
		if (url == null || url.length() == 0) {
			return;
		}
		WeiboImage image = new WeiboImage(url);
		image.name = name;
		if (MyCacheManager.cacheFile(cacheDir, url, name).exists()) {
			cached.add(image);
		} else {
			for (WeiboImage other : toDownload) {
				if (url.equals(other.url)) {
					return;
				}
			}
			toDownload.add(image);
		}
	}

	/** Draws the text, wrapped, black on white, on a bitmap of the given size. */
	public static Bitmap text2Bitmap(Context context, String text, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
		new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).draw(canvas);
		return bitmap;
	}

	/** The media store's bucket id of a directory: the hash of its lower-case path. */
	public static String getBucketId(String dir) {
		return String.valueOf(new File(dir).getAbsolutePath().toLowerCase().hashCode());
	}
}
