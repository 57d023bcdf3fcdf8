package com.wangjie.imageloadersample.imageloader;

import android.graphics.Bitmap;

/**
 * Settings of the image loader (a small working replacement written from the app's callers): the
 * smallest edge a decoded image keeps, the image shown when a load fails, the bitmap format, the
 * memory cache limit in bytes and the folder of the file cache.
 */
public class CacheConfig {
	int defRequiredSize = 400;
	int defaultResId;
	Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	long memoryCachelimit = Runtime.getRuntime().maxMemory() / 8;
	String fileCachePath;

	public CacheConfig setDefRequiredSize(int defRequiredSize) {
		this.defRequiredSize = defRequiredSize;
		return this;
	}

	public CacheConfig setDefaultResId(int defaultResId) {
		this.defaultResId = defaultResId;
		return this;
	}

	public CacheConfig setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
		return this;
	}

	public CacheConfig setMemoryCachelimit(long memoryCachelimit) {
		this.memoryCachelimit = memoryCachelimit;
		return this;
	}

	public CacheConfig setFileCachePath(String fileCachePath) {
		this.fileCachePath = fileCachePath;
		return this;
	}
}
