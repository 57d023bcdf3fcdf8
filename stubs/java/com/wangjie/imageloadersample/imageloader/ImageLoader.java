package com.wangjie.imageloadersample.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Image loader: a small working replacement, written from the app's callers, for the wangjie
 * image loader. It loads an http(s) URL or a local file path off the main thread, keeps decoded
 * bitmaps in a memory cache bounded by {@link CacheConfig} and downloaded files in the configured
 * folder, and sets the image and calls the listener back on the main thread.
 */
public class ImageLoader {
	private static ImageLoader instance;
	private final CacheConfig config;
	private final LruCache<String, Bitmap> memoryCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler handler = new Handler(Looper.getMainLooper());
	// The URL each view waits for; a view reused for another URL drops the older result.
	private final WeakHashMap<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	public interface OnImageLoaderListener {
		void onProgressImageLoader(ImageView imageView, int currentSize, int totalSize);

		void onFinishedImageLoader(ImageView imageView, Bitmap bitmap);
	}

	private ImageLoader(CacheConfig config) {
		this.config = config;
		int limit = (int) Math.max(1, Math.min(Integer.MAX_VALUE, config.memoryCachelimit));
		memoryCache = new LruCache<String, Bitmap>(limit) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized void init(Context context, CacheConfig config) {
		if (instance == null)
			instance = new ImageLoader(config);
	}

	/** Null until {@link #init} has run. */
	public static ImageLoader getInstances() {
		return instance;
	}

	public void displayImage(final String url, final ImageView imageView, final OnImageLoaderListener listener) {
		Bitmap cached = url == null ? null : memoryCache.get(url);
		if (url == null || url.length() == 0 || cached != null) {
			pending.remove(imageView);
			finish(imageView, cached, listener);
			return;
		}
		pending.put(imageView, url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, imageView, listener);
				if (bitmap != null)
					memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(pending.get(imageView)))
							return;
						pending.remove(imageView);
						finish(imageView, bitmap, listener);
					}
				});
			}
		});
	}

	private void finish(ImageView imageView, Bitmap bitmap, OnImageLoaderListener listener) {
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else if (config.defaultResId != 0)
			imageView.setImageResource(config.defaultResId);
		if (listener != null)
			listener.onFinishedImageLoader(imageView, bitmap);
	}

	/** Runs on a worker thread: file cache first, then the network; null when it fails. */
	private Bitmap load(String url, final ImageView imageView, final OnImageLoaderListener listener) {
		try {
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				return decode(new File(url));
			File file = config.fileCachePath == null ? null : new File(config.fileCachePath, md5(url));
			if (file != null && file.length() > 0)
				return decode(file);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			final int total = conn.getContentLength();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					final int current = out.size();
					if (listener != null)
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onProgressImageLoader(imageView, current, total);
							}
						});
				}
			} finally {
				in.close();
				conn.disconnect();
			}
			byte[] data = out.toByteArray();
			if (file != null && (file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
				File tmp = new File(file.getPath() + ".tmp");
				FileOutputStream fos = new FileOutputStream(tmp);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
				tmp.renameTo(file);
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			prepare(opts);
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap decode(File file) {
		if (!file.isFile())
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		prepare(opts);
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}

	/** Halves the size while both edges stay at least defRequiredSize. */
	private void prepare(BitmapFactory.Options opts) {
		int sample = 1;
		int required = Math.max(1, config.defRequiredSize);
		while (opts.outWidth / (sample * 2) >= required && opts.outHeight / (sample * 2) >= required)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.inPreferredConfig = config.bitmapConfig;
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
