/*
 * A full-screen popup over a translucent background that collects origin, destination and start
 * date, then starts FindFriendActivity with them as the "to", "from" and "startDate" extras. The
 * date field takes no typed input: focusing or tapping it opens a DatePickerDialog set to today.
 * onDateSet stores the picked date in mYear, mMonth and mDay, and updateDisplay writes it back as
 * year-month-day. Tapping the root view or the back area dismisses the popup; the search button
 * starts the activity without dismissing it.
 */
package com.evtanix.hxtd.view.post;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;

import java.util.Calendar;

/**
 * 首页点击找拼条件
 * 
 */
@SuppressLint("ViewConstructor")
public class FindFriendPopupWindow extends PopupWindow implements DatePickerDialog.OnDateSetListener {
	/**
	 * Host activity, used to hide the keyboard, to own the date dialogs and to start the result
	 * screen.
	 */
	BaseActivity context;

	private View view1;

	private RelativeLayout layout;
	private EditText search_chufadi;
	private EditText search_mudidi;
	private EditText time;
	private RelativeLayout search_fanhui;
	private Button search_queding;
	private TextView clearTime;

	private String from;
	private String to;
	private String startDate;
	
	public FindFriendPopupWindow(BaseActivity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the popup's own MATCH_PARENT width and height set below
		// decide its size.
		view1 = inflater.inflate(R.layout.search_layout, null);
		layout = (RelativeLayout) view1.findViewById(R.id.search_popu_layout);
		time = (EditText) view1.findViewById(R.id.search_chushijian);
		search_chufadi = (EditText) view1.findViewById(R.id.search_from);
		search_mudidi = (EditText) view1.findViewById(R.id.search_to);
		search_queding = (Button) view1.findViewById(R.id.search_queding);
		search_fanhui = (RelativeLayout) view1.findViewById(R.id.search_fanhui);
		clearTime = (TextView) view1.findViewById(R.id.clear_time);
		
		clearTime.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				time.setText("");
			}
			
		});
		
		// A partly transparent colour fills the space around the inner panel.
		ColorDrawable dw = new ColorDrawable(0x60000000);
		// 设置弹出框的background
		setBackgroundDrawable(dw);
		// 设置弹出框的布局文件
		this.setContentView(view1);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置弹出框可以获得焦点
		this.setFocusable(true);
		// Slides the inner panel down from 400 pixels above into place over 200 ms; fillAfter
		// keeps it at the end position.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				-400, 0);
		translateAnimation.setDuration(200);
		translateAnimation.setRepeatCount(0);
		translateAnimation.setFillAfter(true);
		layout.startAnimation(translateAnimation);
		
		// TYPE_NULL keeps the soft keyboard from typing into the date field, so it changes only
		// through the picker or the clear control.
		time.setInputType(InputType.TYPE_NULL);
		// The first tap on an unfocused field gives it focus without a click, so this listener
		// opens the picker then; later taps go to the click listener below.
		time.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					context.closeInput();
					final Calendar c = Calendar.getInstance();
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);
					new DatePickerDialog(context, FindFriendPopupWindow.this,
							mYear, mMonth, mDay).show();
				}
			}
		});


		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				new DatePickerDialog(context, FindFriendPopupWindow.this, mYear,
						mMonth, mDay).show();
			}
		});
		
		
		view1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		search_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		
		//搜索
		search_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty fields yield empty strings rather than null, so the result screen receives
				// "" for anything left blank.
				to = search_mudidi.getText().toString();
				from = search_chufadi.getText().toString();
				startDate = time.getText().toString();
				Intent intent = new Intent(context, FindFriendActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("to", to);
				bundle.putString("from", from);
				bundle.putString("startDate", startDate);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

	}

	// 将时间显示到editText上
	private void updateDisplay() {
		// Month and day are zero-padded to two digits: month index 2 and day 5 give "-03-05", and
		// month index 11 and day 25 give "-12-25".
		time.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(mYear + "-").append(
						(mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append((mDay < 10) ? "-0" + mDay : "-" + mDay));
	}

	/**
	 * These hold today's date when a picker opens and the picked date after onDateSet.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	DatePickerDialog datePickerDialog;

	// 获取时间的监听器
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		updateDisplay();
	}
}
