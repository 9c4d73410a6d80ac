/*
 * Loads network images through one in-memory LRU cache shared by all callers, either blocking
 * (getBitMap) or in the background with a default image shown first (loadInto). load downloads the
 * whole body, reads the bounds, picks a power-of-two sample size and caches the decoded result
 * under its URL. The other helpers scale, recompress, measure, Base64-encode and save bitmaps, and
 * convert dp to pixels.
 */
package com.brasadex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：网络图片的加载与缓存、缩放、压缩、转 Base64、保存
 */
public class BitmapUtils {

	/** 上传图片的上限与编码质量 */
	private static final int MAX_UPLOAD_BYTES = 1024 * 1024;
	/**
	 * JPEG quality shared by judgeSize and bitmapToBase64, so both measure and send the same
	 * encoding.
	 */
	private static final int UPLOAD_QUALITY = 80;
	/**
	 * Capacity in bytes: one eighth of the maximum heap, for example 32 MB of a 256 MB heap; a
	 * 1000x1000 ARGB_8888 bitmap counts 4,000,000 bytes.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * 同步取网络图片（在工作线程中下载，调用方等待结果）；失败时取默认图片
	 */
	public static Bitmap getBitMap(final String url, Context context, int defaultResId,
			final int width, final int height) {
		final Bitmap[] result = new Bitmap[1];
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				result[0] = load(url, width, height);
			}
		});
		thread.start();
		try {
			// The caller's thread waits for the download; an interrupt ends the wait early, and if
			// no bitmap has arrived by then the default image is returned.
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (result[0] == null) {
			return BitmapFactory.decodeResource(context.getResources(), defaultResId);
		}
		return result[0];
	}

	/**
	 * 先显示默认图片，在后台下载后显示网络图片
	 */
	public static void ImagLodergetIMG(ImageView imageView, String url, Context context,
			int defaultResId, int width, int height) {
		loadInto(imageView, url, defaultResId, width, height, false);
	}

	/**
	 * 列表中使用：只有 ImageView 的 tag 仍是该 url 时才显示，避免复用的行显示错图
	 */
	public static void ImagLodergetIMGList(ImageView imageView, String url, Context context,
			int defaultResId, int width, int height) {
		loadInto(imageView, url, defaultResId, width, height, true);
	}

	private static void loadInto(final ImageView imageView, final String url, int defaultResId,
			final int width, final int height, final boolean checkTag) {
		// LruCache rejects null keys, so a null url skips the cache and only the default image is
		// shown.
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(defaultResId);
		if (url == null || url.isEmpty()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, width, height);
				if (bitmap == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Posted to the main thread because views may only be changed there; in
						// list mode a recycled row whose tag now holds another url keeps its
						// image.
						if (!checkTag || url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap load(String url, int width, int height) {
		if (url == null) {
			return null;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			return cached;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			byte[] data;
			try {
				// The whole body is kept in memory so it can be decoded twice: once for bounds,
				// once for pixels.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				data = out.toByteArray();
			} finally {
				in.close();
				conn.disconnect();
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inSampleSize = 1;
			// Doubles the sample size while halving again still meets the request: a
			// 2000-pixel-wide image for width 300 goes 1, 2, 4 and stops because 2000/8 = 250 <
			// 300, so it decodes at 500 wide. Either dimension can drive the loop; a size of 0 or
			// less ignores that dimension.
			while ((width > 0 && opts.outWidth / (opts.inSampleSize * 2) >= width)
					|| (height > 0 && opts.outHeight / (opts.inSampleSize * 2) >= height)) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			// An undecodable body yields null, which is not cached.
			if (bitmap != null) {
				cache.put(url, bitmap);
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 缩放到指定大小，总是返回新的图片；宽或高未知（0）时原样复制
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		if (width <= 0 || height <= 0) {
			return bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		Bitmap zoomed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A null source rect draws the whole image stretched into the target, so the aspect ratio
		// is not kept.
		new Canvas(zoomed).drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
		return zoomed;
	}

	/**
	 * 按质量压缩，直到 JPEG 不超过上传上限或质量降到 10，再解码回图片
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality drops in steps of 10 from 100: if 100 gives 1.5 MB and 90 gives 0.9 MB, the loop
		// stops at 90; at quality 10 it stops whatever the size. The decoded result keeps the
		// original pixel size and adds only JPEG loss.
		while (out.size() > MAX_UPLOAD_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 图片的 JPEG 大小是否在上传上限内
	 */
	public static boolean judgeSize(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, out);
		return out.size() <= MAX_UPLOAD_BYTES;
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, out);
		// DEFAULT wraps the output with line breaks every 76 characters.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	public static void savePhotoToSDCard(String path, String photoName, Bitmap photoBitmap) {
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		try {
			// An existing file of the same name is overwritten; PNG ignores the quality value 100.
			FileOutputStream out = new FileOutputStream(new File(dir, photoName + ".png"));
			try {
				photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 7 dp at density 1.5 is 10.5, plus 0.5 gives 11.
		return (int) (dpValue * scale + 0.5f);
	}
}
