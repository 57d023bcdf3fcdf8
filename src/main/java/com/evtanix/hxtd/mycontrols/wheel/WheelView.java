/*
 * A vertical wheel picker that draws adapter items around currentItem, shifted by offset pixels.
 * Dragging calls doScroll, which changes currentItem whenever offset passes half an item height
 * and stops at either end. On release, a fling fast enough starts the Scroller. The animation
 * Runnable then feeds doScroll until the fling ends, eases offset back to 0, and tells scroll
 * listeners that scrolling finished. Changed listeners hear every index change, from dragging,
 * flinging or setCurrentItem.
 */
package com.evtanix.hxtd.mycontrols.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.evtanix.hxtd.mycontrols.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示visibleItems行，中间一行是当前项；拖动或快滑后停在某一项上
 */
public class WheelView extends View {
	private WheelViewAdapter adapter;
	/**
	 * Five rows by default; the view's height is this count times the item height.
	 */
	private int visibleItems = 5;
	private int currentItem;
	private int offset;// 当前项偏离中间的像素，正数向下
	/**
	 * 0 means not measured yet; getItemHeight measures item 0 to fill it.
	 */
	private int itemHeight;
	/**
	 * Passed back to the adapter as the view to reuse, so one view is measured and drawn for every
	 * row.
	 */
	private View cachedItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Scroller scroller;
	private VelocityTracker velocity;
	private float lastY;
	private int lastScrollY;
	private boolean scrolling;
	private final Paint linePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(0xFF3CB4F0);
		linePaint.setStrokeWidth(2);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		adapter = viewAdapter;
		// Resetting the height and cached view makes the next measure use the new adapter's items.
		itemHeight = 0;
		cachedItem = null;
		offset = 0;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Keeps currentItem in range; an empty or null adapter leaves it at 0.
		if (currentItem >= count) currentItem = Math.max(count - 1, 0);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 选中某一项，变化时通知OnWheelChangedListener */
	public void setCurrentItem(int index) {
		// Out-of-range and unchanged indexes are ignored and notify no one.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) return;
		offset = 0;
		changeItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeItem(int index) {
		int old = currentItem;
		currentItem = index;
		// Iterating over a copy lets a listener add or remove changed listeners during its
		// callback.
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	private int getItemHeight() {
		if (itemHeight == 0 && adapter != null && adapter.getItemsCount() > 0) {
			cachedItem = adapter.getItem(0, cachedItem, null);
			cachedItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			itemHeight = cachedItem.getMeasuredHeight();
		}
		// Returns at least 1, so doScroll's division by the height never divides by zero with an
		// empty adapter.
		return Math.max(itemHeight, 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		// Measures every item to make the width that of the widest item.
		for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
			cachedItem = adapter.getItem(i, cachedItem, null);
			cachedItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			width = Math.max(width, cachedItem.getMeasuredWidth());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getItemHeight(), w = getWidth();
		// top is the upper edge of the centre row, where the current item sits when offset is 0.
		float top = getHeight() / 2f - h / 2f;
		// One extra row on each side covers rows that are partly scrolled into view; with 5
		// visible rows, i runs from -3 to 3. Indexes for which the adapter returns null are
		// skipped.
		for (int i = -visibleItems / 2 - 1; adapter != null && i <= visibleItems / 2 + 1; i++) {
			View item = adapter.getItem(currentItem + i, cachedItem, null);
			if (item == null) continue;
			cachedItem = item;
			item.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			item.layout(0, 0, w, h);
			canvas.save();
			canvas.translate(0, top + i * h + offset);
			item.draw(canvas);
			canvas.restore();
		}
		// The two lines mark the top and bottom of the centre row.
		canvas.drawLine(0, top, w, top, linePaint);
		canvas.drawLine(0, top + h, w, top + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled or without an adapter, the touch is left to other views.
		if (!isEnabled() || adapter == null) return false;
		if (velocity == null) velocity = VelocityTracker.obtain();
		velocity.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// A touch stops any running fling, so the wheel stays under the finger.
			scroller.forceFinished(true);
			// Keeps a scrolling parent from taking over the vertical drag.
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastY);
			if (dy != 0) {
				startScrolling();
				// lastY moves only by the whole pixels applied, so fractions carry over to the
				// next move.
				lastY += dy;
				doScroll(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second; the tracker is recycled at the end of each
			// gesture.
			velocity.computeCurrentVelocity(1000);
			int vy = (int) velocity.getYVelocity();
			velocity.recycle();
			velocity = null;
			if (Math.abs(vy) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				startScrolling();
				lastScrollY = 0;
				// The fling starts at 0 with wide bounds, and the animation passes changes of y
				// relative to lastScrollY to doScroll.
				scroller.fling(0, 0, 0, vy, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			}
			// Without a drag or a fling, scrolling stays false and no animation is posted.
			if (scrolling) {
				removeCallbacks(animation);
				postOnAnimation(animation);
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (scrolling) return;
		scrolling = true;
		for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
	}

	/** 移动dy像素，越过半行就换当前项；到两端不再移动 */
	private void doScroll(int dy) {
		int h = getItemHeight(), count = adapter.getItemsCount();
		offset += dy;
		// Rounds offset to the nearest item. With h 40: offset 70 gives (70+20)/40 = 2, so target
		// is currentItem - 2; offset -25 gives -45/40 = -1, so target is currentItem + 1; offset
		// 15 gives 0, so there is no change.
		int target = currentItem - (offset > 0 ? offset + h / 2 : offset - h / 2) / h;
		target = Math.max(0, Math.min(count - 1, target));
		// Offset moves by the item change actually applied; for example, 70 minus 2 times 40
		// leaves -10.
		offset -= (currentItem - target) * h;
		if (target != currentItem) changeItem(target);
		// At the first or last item, scrolling further past the end is dropped and any fling is
		// stopped.
		if ((currentItem == 0 && offset > 0) || (currentItem >= count - 1 && offset < 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** 快滑结束后对齐到当前项，然后通知滚动结束 */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			// While the Scroller runs, the change since the last frame moves the wheel.
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				postOnAnimation(this);
			} else if (offset != 0) {
				lastScrollY = 0;
				// Scrolls by -offset over 200 ms, so the current item settles exactly on the
				// centre row.
				scroller.startScroll(0, 0, 0, -offset, 200);
				postOnAnimation(this);
			} else {
				// Scroll listeners are told that scrolling finished only once offset is back at 0.
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(WheelView.this);
			}
		}
	};
}
