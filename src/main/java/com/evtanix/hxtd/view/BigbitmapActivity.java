/*
 * Full-screen viewer over an array of image addresses passed in the intent. show clamps the
 * requested index, updates the position label and starts a loader task sized to the screen. A
 * gesture detector finishes on a single tap and steps one image on a fling. A missing array
 * behaves as empty, which only hides the spinner.
 */
package com.evtanix.hxtd.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.http.BigBitmapAsyncImageTask;
import com.evtanix.hxtd.tools.CacheFile;

/**
 * 查看大图: 左右滑动切换, 单击关闭
 * extras: "photo" 图片地址数组 (可为 null), "photoid" 先显示的序号
 */
public class BigbitmapActivity extends Activity {

	private String[] photo;
	private int photoid;
	private ImageView big_image;
	private ProgressBar big_pbar;
	private TextView big_index;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigbitmap_activity);
		big_image = (ImageView) findViewById(R.id.big_image);
		big_pbar = (ProgressBar) findViewById(R.id.big_pbar);
		big_index = (TextView) findViewById(R.id.big_index);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			photo = extras.getStringArray("photo");
			photoid = extras.getInt("photoid", 0);
		}
		// Normalized so show can rely on a non-null array.
		if (photo == null) {
			photo = new String[0];
		}
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				finish();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A negative horizontal velocity, a fling to the left, goes to the next image; any
				// other fling goes back.
				show(photoid + (velocityX < 0 ? 1 : -1));
				return true;
			}
		});
		show(photoid);
	}

	private void show(int index) {
		if (photo.length == 0) {
			big_pbar.setVisibility(ProgressBar.GONE);
			return;
		}
		// Clamps the index to the array: with 3 photos, 5 becomes 2 and -1 becomes 0, so flinging
		// past an end reloads the end image.
		photoid = Math.max(0, Math.min(index, photo.length - 1));
		big_index.setText((photoid + 1) + "/" + photo.length);
		big_pbar.setVisibility(ProgressBar.VISIBLE);
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		// Each call starts a new task at screen pixel size, cached in the BigBitmap folder.
		new BigBitmapAsyncImageTask(big_image, CacheFile.CreateCacheFile("BigBitmap"), width, height, 0, big_pbar)
				.execute(photo[photoid]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to the detector first; events it does not handle fall back to the default.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
