/*
 * Full-screen search popup for entering a departure place, a destination and a start date. The
 * confirm button sends these to PostSearchResults as the "from", "to" and "startDate" extras. The
 * date field takes no keyboard input: focusing or tapping it opens a DatePickerDialog set to
 * today, and gaining focus also hides the soft keyboard. This class is the dialog's listener and
 * writes the chosen date back as year-month-day. The inner panel slides down from above when the
 * popup is built, and a click reaching the root view or the back area dismisses the popup.
 */
package com.soldabex.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;

import java.util.Calendar;

public class SearchPopupWindow extends PopupWindow implements
		DatePickerDialog.OnDateSetListener {
	private RelativeLayout layout;
	private Calendar c;
	private EditText time, search_chufadi, search_mudidi;
	private TextView qingkong;
	private Button search_queding;
	private RelativeLayout search_fanhui;
	private View view1;
	private String from, to, startDate;
	private int userId, offset, maxId, sinceId;
	/**
	 * Holds the date last shown or chosen. The month is 0-based as the picker gives it, so
	 * updateDisplay adds 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	Activity context;
	DatePickerDialog datePickerDialog;

	public SearchPopupWindow(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view1 = inflater.inflate(R.layout.search_layout, null);
		layout = (RelativeLayout) view1
				.findViewById(R.id.search_popu_layout);
		time = (EditText) view1.findViewById(R.id.search_chushijian);
		search_chufadi = (EditText) view1.findViewById(R.id.search_chufadi);
		search_mudidi = (EditText) view1.findViewById(R.id.search_mudidi);
		search_queding = (Button) view1.findViewById(R.id.search_queding);
		search_fanhui = (RelativeLayout) view1
				.findViewById(R.id.search_fanhui);
		qingkong = (TextView) view1.findViewById(R.id.qingkong);
		qingkong.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				time.setText("");
			}
		});
		// Translucent black shown behind the popup content.
		ColorDrawable dw = new ColorDrawable(0x60000000);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setContentView(view1);

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Focusable so that the EditTexts inside the popup can take focus and input.
		this.setFocusable(true);

		// The panel starts 400 pixels above its final place and slides down over 200 ms;
		// setFillAfter keeps it at the end position.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				-400, 0);
		translateAnimation.setDuration(200);
		translateAnimation.setRepeatCount(0);
		translateAnimation.setFillAfter(true);
		layout.startAnimation(translateAnimation);

		// TYPE_NULL stops the field from opening a keyboard, so the date can only be set through
		// the picker or cleared with qingkong.
		time.setInputType(InputType.TYPE_NULL);
		time.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The first tap on the unfocused field only gives it focus, which this listener
				// handles. Later taps on the field while it is already focused go to the click
				// listener below.
				if (hasFocus) {
					hideIM(v);
					final Calendar c = Calendar.getInstance();
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);
					new DatePickerDialog(context, SearchPopupWindow.this,
							mYear, mMonth, mDay).show();
				}
			}
		});
		time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				new DatePickerDialog(context, SearchPopupWindow.this, mYear,
						mMonth, mDay).show();
			}

		});
		// A click that reaches the root view closes the popup.
		view1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dismiss();
			}
		});
		search_fanhui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		search_queding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are passed exactly as typed, including empty strings, and the popup stays
				// open after the results activity starts.
				to = search_mudidi.getText().toString();
				from = search_chufadi.getText().toString();
				startDate = time.getText().toString();
				Intent intent = new Intent(context, PostSearchResults.class);
				Bundle bundle = new Bundle();
				bundle.putString("to", to);
				bundle.putString("from", from);
				bundle.putString("startDate", startDate);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Pads the month and day to two digits. For example, mMonth 2 and mDay 5 give "-03-05" after
	 * the year.
	 */
	private void updateDisplay() {
		time.setText((new StringBuilder().append(mYear).append("-")).append(
				(mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append(
				mDay < 10 ? "-0" + mDay : "-" + mDay));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		updateDisplay();
	}

	/**
	 * Hides the keyboard only when the view is attached to a window; any exception is ignored.
	 */
	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception e) {

		}
	}
}
