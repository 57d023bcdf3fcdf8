/*
 * Loads a larger image into an ImageView paired with a ProgressBar. In the background, params[0]
 * is resolved to a cached file URI with ContactService.getImageURI2 and scaled by
 * BitmapTools.getthumbnailBitmap. On the main thread the image is shown and the bar is hidden.
 */
package com.solmemex.http;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evtanix.hxtd.http.ContactService;
import com.evtanix.hxtd.tools.BitmapTools;

import java.io.File;

/**
 * 网络图片加载
 * */
public class BigBitmapAsyncImageTask extends AsyncTask<String, Integer, Bitmap> {
	private ImageView iv_header;
	private ProgressBar pv_pbar;
	private File cache;
	private ContactService service;
	private int bitmapWidth;
	private int bitmapHeight;
	private int bitmapSize;

	public BigBitmapAsyncImageTask(ImageView iv_header, File cache,int bitmapWidth,
			int bitmapHeight,int bitmapSize,ProgressBar pv_pbar) {
		this.iv_header = iv_header;
		this.cache = cache;
		this.service = new ContactService();
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;
		this.bitmapSize = bitmapSize;
		this.pv_pbar = pv_pbar;
	}

	// 耗时操作在此执行，在后台执行(子线程)，异步任务执行
	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			Uri bitmapurl = service.getImageURI2(params[0], cache);
			// A null URI or any exception ends in null, so no bitmap is decoded.
			if (bitmapurl != null) {
				return BitmapTools.getthumbnailBitmap(bitmapurl.getPath(),bitmapWidth, bitmapHeight,bitmapSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 在主线程执行
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		
		// Only a non-null bitmap makes the view visible and hides the bar; on failure the bar and
		// the view keep their current visibility.
		if (iv_header != null && result != null) {
			iv_header.setImageBitmap(result);
			iv_header.setVisibility(View.VISIBLE);
			if (pv_pbar != null) {
				pv_pbar.setVisibility(View.GONE);
			}
		}
	}

}
