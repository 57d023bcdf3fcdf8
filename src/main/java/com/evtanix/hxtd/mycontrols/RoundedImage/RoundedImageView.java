/*
 * An ImageView that clips its drawing to the largest circle centred in the view, reusing one Path
 * for each draw.
 */
package com.evtanix.hxtd.mycontrols.RoundedImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片裁成圆形显示（任何Drawable都可以，没有图片时不裁）
 */
public class RoundedImageView extends ImageView {
	private final Path clip = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side; a 100 by 60 view gets a circle of radius 30 centred
		// at (50, 30).
		float r = Math.min(getWidth(), getHeight()) / 2f;
		// With no drawable or a zero size, the view draws unclipped.
		if (getDrawable() != null && r > 0) {
			clip.reset();
			clip.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
			// save and restore limit the clip to this image, so later drawing on the same canvas
			// is not clipped.
			canvas.save();
			canvas.clipPath(clip);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
