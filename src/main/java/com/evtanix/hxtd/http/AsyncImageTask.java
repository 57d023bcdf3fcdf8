/*
 * Loads one image off the main thread and shows it as an ImageView's image content. doInBackground
 * resolves params[0] through ContactService.getImageURI2 into the cache directory and decodes a
 * thumbnail at the requested size. onPostExecute clears the view's background and sets the bitmap.
 * A failure yields null and leaves the view untouched.
 */
package com.evtanix.hxtd.http;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evtanix.hxtd.tools.BitmapTools;

import java.io.File;

/**
 * Turns off lint's API-level check for the whole class.
 */
@SuppressLint("NewApi")
public class AsyncImageTask extends AsyncTask<String, Integer, Bitmap> {

	private ImageView iv_header;
	private File cache;
	private ContactService service;
	private int bitmapWidth;
	private int bitmapHeight;
	private int bitmapSize;
	private boolean isyuanjiao = false;

	public AsyncImageTask(ImageView iv_header, File cache, int bitmapWidth,
			int bitmapHeight, int bitmapSize, boolean isyuanjiao) {
		super();
		this.iv_header = iv_header;
		this.cache = cache;
		service = new ContactService();
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;
		this.bitmapSize = bitmapSize;
		this.isyuanjiao = isyuanjiao;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Uri bitmapurl;
		Bitmap bitmap;
		try {
			// A null URI makes getPath throw, which the catch converts into a null result.
			bitmapurl = service.getImageURI2(params[0], cache);
			bitmap = BitmapTools.getthumbnailBitmap(bitmapurl.getPath(),
					bitmapWidth, bitmapHeight);

		} catch (Exception e) {
			bitmap = null;
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (iv_header != null && result != null) {
			// Removes any background drawable already on the view, so only the loaded bitmap
			// shows.
			iv_header.setBackgroundDrawable(null);

			if (isyuanjiao) {
				iv_header.setImageBitmap(result);
			} else {
				iv_header.setImageBitmap(result);
			}
		}
	}

}
