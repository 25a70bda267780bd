package com.igaworks.displayad.common;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Sets up the ad images' memory cache and loads ad images: fetched and decoded off the main
 * thread, set on their ImageView on the main thread.
 */
public class DisplayAdInitializer {
	/**
	 * Bound to the main looper, so decoded images reach their views on the main thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static LruCache<String, Bitmap> images;

	/** Makes the image cache, an eighth of the app's memory class, once per process. */
	public static synchronized void init(Context context) {
		// A later init keeps the first cache and its size.
		if (images != null) return;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The memory class is in MB, so for example 192 gives 192 * 1024 * 1024 / 8 = 25165824
		// bytes (24 MB).
		images = new LruCache<String, Bitmap>(am.getMemoryClass() * 1024 * 1024 / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counted in bytes to match the byte limit above.
				return value.getByteCount();
			}
		};
	}

	/** A cached image is set at once; otherwise it is fetched, scaled down to about width x height. */
	public static void loadImage(final String url, final ImageView view, final int width, final int height) {
		// Before init there is no cache, and every call fetches again.
		Bitmap cached = images == null ? null : images.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// Each uncached load starts its own thread. Two loads of the same url both fetch.
		new Thread(() -> {
			final Bitmap bitmap = fetch(url, width, height);
			// A failed fetch leaves the view as it was.
			if (bitmap == null) return;
			// Keyed by url only, so a later load at another size reuses this decode.
			if (images != null) images.put(url, bitmap);
			mainHandler.post(() -> view.setImageBitmap(bitmap));
		}).start();
	}

	private static Bitmap fetch(String url, int width, int height) {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			byte[] data = out.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This pass only reads outWidth and outHeight; no pixels are allocated.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = 1;
			// Doubles while the halved image still covers the target. For example, 2000x1200 aimed
			// at 450x300 gives a sample size of 4, decoded at 500x300. A width or height of 0
			// decodes at full size.
			while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
					&& options.outHeight / (options.inSampleSize * 2) >= height) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			// Level 5 is WARN, always printed so the app's developer sees broken image links.
			AdLog.log("DisplayAdInitializer", "image not loaded: " + url + " " + e, 5, true);
			return null;
		}
	}
}
