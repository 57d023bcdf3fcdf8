/*
 * Loads one image off the main thread and shows it as an ImageView's background. doInBackground
 * resolves params[0] to a local file URI through ContactService.getAgainImageURI2, using the cache
 * directory, and decodes a thumbnail at bitmapWidth by bitmapHeight. onPostExecute applies the
 * result on the UI thread. Any exception becomes a null result, which leaves the view unchanged.
 */
package com.evtanix.hxtd.http;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evtanix.hxtd.tools.BitmapTools;

import java.io.File;

public class AgainAsyncImageTask extends AsyncTask<String, Integer, Bitmap> {

	private ImageView iv_header;
	private File cache;
	private ContactService service;
	private int bitmapWidth;
	private int bitmapHeight;
	private int bitmapSize;
	
	public AgainAsyncImageTask(ImageView iv_header, File cache,int bitmapWidth,int bitmapHeight,int bitmapSize) {
		super();
		this.iv_header = iv_header;
		this.cache = cache;
		service = new ContactService();
		this.bitmapWidth=bitmapWidth;
		this.bitmapHeight=bitmapHeight;
		this.bitmapSize=bitmapSize;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Uri bitmapurl;
		Bitmap bitmap;
		try {
			// Only params[0] is read; if the URI comes back null, getPath throws, and the catch
			// turns that into a null bitmap.
			bitmapurl = service.getAgainImageURI2(params[0], cache);
			bitmap = BitmapTools.getthumbnailBitmap(bitmapurl.getPath(),bitmapWidth,bitmapHeight);
			
			
		} catch (Exception e) {
			bitmap=null;
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (iv_header != null&&result!=null) {
			
			// The bitmap is set as the background drawable, not as the view's image content.
			iv_header.setBackgroundDrawable(new BitmapDrawable(result));
			
		}
	}
	
}
