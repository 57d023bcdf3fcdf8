/*
 * Loads an image off the main thread, then shows it and hides an optional progress bar.
 * doInBackground resolves params[0] through ContactService.getImageURI2 and decodes a thumbnail
 * only when a URI is returned. Otherwise it returns null, as it does on any exception. On a null
 * result nothing in the UI changes, so the progress bar keeps showing.
 */
package com.evtanix.hxtd.http;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evtanix.hxtd.tools.BitmapTools;

import java.io.File;

public class BigBitmapAsyncImageTask extends AsyncTask<String, Integer, Bitmap> {

	private ImageView iv_header;
	private File cache;
	private ContactService service;
	private int bitmapWidth;
	private int bitmapHeight;
	private int bitmapSize;
	/**
	 * May be null, in which case there is no indicator to hide.
	 */
	private ProgressBar pv_pbar; 
	
	public BigBitmapAsyncImageTask(ImageView iv_header, File cache,int bitmapWidth,int bitmapHeight,int bitmapSize,ProgressBar pv_pbar) {
		super();
		this.iv_header = iv_header;
		this.cache = cache;
		service = new ContactService();
		this.bitmapWidth=bitmapWidth;
		this.bitmapHeight=bitmapHeight;
		this.bitmapSize=bitmapSize;
		this.pv_pbar=pv_pbar;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Uri bitmapurl;
		Bitmap bitmap;
		try {
			bitmapurl = service.getImageURI2(params[0], cache);
			// A null URI returns null directly rather than throwing.
			if(bitmapurl!=null){
				bitmap = BitmapTools.getthumbnailBitmap(bitmapurl.getPath(),bitmapWidth,bitmapHeight);
				return bitmap;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// With no bitmap, the view keeps its current visibility and the progress bar stays
		// visible.
		if (iv_header != null&&result!=null) {
			iv_header.setBackgroundDrawable(null);
			iv_header.setImageBitmap(result);
			// The view is made visible only here, once a bitmap exists.
			iv_header.setVisibility(View.VISIBLE);
			if(pv_pbar!=null)
				pv_pbar.setVisibility(ProgressBar.GONE);
		}
	}
	
}
