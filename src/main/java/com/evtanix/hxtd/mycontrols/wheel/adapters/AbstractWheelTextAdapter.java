/*
 * Gives a wheel one-line, centered TextViews. getItem checks the index, gets a styled blank view
 * from getEmptyItem, then fills it with the subclass's getItemText. Observers are kept in a
 * DataSetObservable through the register and unregister calls.
 */
package com.evtanix.hxtd.mycontrols.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字适配器：每项是一个居中的TextView，文字由getItemText给出
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	private int textSize = 24;
	private final DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// An out-of-range index yields null without calling getItemText, and with a count of zero
		// every index is out of range.
		if (index < 0 || index >= getItemsCount()) return null;
		TextView view = (TextView) getEmptyItem(cachedView, parent);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView. It is restyled on every call, so a
		// later setTextSize also reaches recycled views.
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setTextColor(0xFF333333);
		view.setGravity(Gravity.CENTER);
		view.setMaxLines(1);
		// Vertical padding is a third of the text size in pixels: size 24 at density 2.0 gives 16
		// px above and below.
		int pad = (int) (textSize * context.getResources().getDisplayMetrics().density / 3);
		view.setPadding(0, pad, 0, pad);
		// Clears any text left over from the recycled view.
		view.setText("");
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
