/*
 * Loads a remote image in the background: ContactService.getAgainImageURI2 turns params[0] into a
 * local URI using the cache directory, BitmapTools.getthumbnailBitmap scales it to the given
 * width, height and size, and on the main thread the bitmap becomes the ImageView's background.
 */
package com.solmemex.http;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evtanix.hxtd.http.ContactService;
import com.evtanix.hxtd.tools.BitmapTools;

import java.io.File;

/**
 * 网络图片加载
 * */
public class AgainAsyncImageTask extends AsyncTask<String, Integer, Bitmap> {
	private ImageView iv_header;
	private File cache;
	private ContactService service;
	private int bitmapWidth;
	private int bitmapHeight;
	private int bitmapSize;
	public AgainAsyncImageTask(ImageView iv_header, File cache,int bitmapWidth, int bitmapHeight,int bitmapSize) {
		this.iv_header = iv_header;
		this.cache = cache;
		this.service = new ContactService();
		this.bitmapWidth=bitmapWidth;
		this.bitmapHeight=bitmapHeight;
		this.bitmapSize=bitmapSize;
	}

	//耗时操作在此执行，在后台执行(子线程)，异步任务执行
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap=null;
		try {
			// Any exception here, including one from a null URI reaching getPath, is printed and
			// leaves bitmap null.
			Uri bitmapurl=service.getAgainImageURI2(params[0], cache);
			bitmap=BitmapTools.getthumbnailBitmap(bitmapurl.getPath(),bitmapWidth,bitmapHeight,bitmapSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	//在主线程执行
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// On a null bitmap or a null view nothing is changed.
		if (iv_header!=null && result!=null) {
			iv_header.setBackgroundDrawable(new BitmapDrawable(result));
		}
	}
}
