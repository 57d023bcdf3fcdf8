/*
 * A ListView with a header that grows as the list is dragged down from the top, and a footer text
 * that offers loading more. onTouchEvent tracks vertical movement. Pulling down at the first row
 * resizes the header; a release past mThreshold calls onRefresh and holds the header at threshold
 * height until stopRefresh. Pulling up at the last row adds to mPullUp; a release past the
 * threshold, or a tap on the footer, calls onLoadMore until stopLoadMore. mRefreshing and mLoading
 * keep either callback from firing again before its stop method is called.
 */
package com.evtanix.hxtd.mycontrols.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView
 */
public class XListView extends ListView {
	/**
	 * Finger movement is divided by this factor, so a 90 px drag grows the header by 50 px.
	 */
	private static final float PULL_RATE = 1.8f;
	private IXListViewListener mListener;
	private LinearLayout mHeader;
	private TextView mHintText, mTimeText, mFooterText;
	private int mThreshold;// 刷新所需的下拉高度
	/**
	 * -1 means no gesture is being tracked; the next touch event sets it.
	 */
	private float mLastY = -1;
	private int mPullUp;// 在底部上拉的距离
	private boolean mPullRefreshEnable = true, mPullLoadEnable, mRefreshing, mLoading, mPulled;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 60 dp in pixels; at density 2 the threshold is 120 px, and the footer padding is a
		// quarter of it.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHintText = new TextView(context);
		mHintText.setText("下拉刷新");
		mTimeText = new TextView(context);
		mTimeText.setTextSize(12);
		mHintText.setGravity(Gravity.CENTER);
		mTimeText.setGravity(Gravity.CENTER);
		mHeader.addView(mHintText);
		mHeader.addView(mTimeText);
		LinearLayout header = new LinearLayout(context);// ListView不按高度0测量行，高度放在里层
		// The header starts at height 0, so it is hidden until it is pulled.
		header.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Passing false keeps the header row from being selectable or clickable as an item.
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);// 隐藏文字时底部高度为0
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(0, mThreshold / 4, 0, mThreshold / 4);
		mFooterText.setText("加载更多");
		// The footer stays hidden, and loading stays off, until setPullLoadEnable(true).
		mFooterText.setVisibility(GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		// Disabling collapses the header but leaves mRefreshing as it is, so stopRefresh is still
		// needed after a refresh in progress.
		if (!enable) setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterText.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setRefreshTime(String time) {
		mTimeText.setText("最近更新：" + time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHintText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterText.setText("加载更多");
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0, so dragging back above the start hides the header
		// instead of failing.
		mHeader.getLayoutParams().height = Math.max(height, 0);
		mHeader.requestLayout();
	}

	private void startLoadMore() {
		// Ignores taps and pulls while a load is running or when loading is disabled.
		if (mLoading || !mPullLoadEnable) return;
		mLoading = true;
		mFooterText.setText("正在加载...");
		if (mListener != null) mListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers gestures whose DOWN never reached this method, so the first delta is 0 and not a
		// jump.
		if (mLastY == -1) mLastY = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeader.getLayoutParams().height;
			// The header takes the move while the list is at its first row and the header is open
			// or the finger moves down, which lets an upward drag shrink an open header.
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || dy > 0)) {
				setHeaderHeight(height + (int) (dy / PULL_RATE));
				mHintText.setText(mHeader.getLayoutParams().height > mThreshold ? "松开刷新" : "下拉刷新");
				// Keeps the list scrolled to the top while the header grows.
				setSelection(0);
				mPulled = true;
				// The move is consumed, so the ListView does not also scroll.
				return true;
			}
			if (mPullLoadEnable && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (mPullUp > 0 || dy < 0)) {
				// Moving up gives a negative dy; for example, dy -36 adds 20 to mPullUp. The value
				// never drops below 0.
				mPullUp = Math.max(mPullUp - (int) (dy / PULL_RATE), 0);
				mFooterText.setText(mPullUp > mThreshold ? "松开载入更多" : "加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A header taller than the threshold starts a refresh and snaps to threshold height; a
			// shorter one collapses to 0.
			if (!mRefreshing && mHeader.getLayoutParams().height > 0) {
				if (mHeader.getLayoutParams().height > mThreshold) {
					mRefreshing = true;
					mHintText.setText("正在刷新");
					setHeaderHeight(mThreshold);
					if (mListener != null) mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// Releasing after a pull-up past the threshold loads more; otherwise the footer text
			// is reset unless a load is running.
			if (mPullUp > mThreshold) startLoadMore();
			else if (!mLoading) mFooterText.setText("加载更多");
			mPullUp = 0;
			if (mPulled) ev.setAction(MotionEvent.ACTION_CANCEL);// 拉动头部不算点击行
			mPulled = false;
			break;
		}
		// Every event still reaches the ListView, so normal scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called from touch handling on the UI thread; the header stays open until stopRefresh is
		 * called.
		 */
		void onRefresh();

		/**
		 * Called after a pull-up release or a footer tap; further loads are blocked until
		 * stopLoadMore is called.
		 */
		void onLoadMore();
	}
}
