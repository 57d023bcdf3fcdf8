/*
 * Pops up a full-screen menu over a dimmed backdrop offering email or phone registration. Choosing
 * one starts the matching registration activity from the given activity and closes the menu. The
 * cancel button, or any touch the buttons do not take, only closes it.
 */
package com.soldabex.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.view.reg.EmailRegActivity;

public class RegisteredBottomMenuPopupWindow extends PopupWindow implements OnClickListener {
	/**
	 * Activity the menu belongs to; the registration screens are started from it.
	 */
	Activity context;
	private Button btn_email_reg, btn_phone_reg, btn_cancel;
	private View mMenuView;
	/**
	 * 设置底部注册选择
	 */
	public RegisteredBottomMenuPopupWindow(Activity context) {
		super(context);
		this.context = context;
		// 设置窗口的大小
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.registered_bottom_menu, null);
		btn_email_reg = (Button) mMenuView.findViewById(R.id.btn_take_photo1);
		btn_phone_reg = (Button) mMenuView.findViewById(R.id.btn_pick_photo1);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel1);
		// 取消按钮
		btn_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_phone_reg.setOnClickListener(this);
		btn_email_reg.setOnClickListener(this);
		// 导入布局
		this.setContentView(mMenuView);
		// These later calls replace the WRAP_CONTENT size set above, so the popup covers the whole
		// window.
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出框可获得焦点
		this.setFocusable(true);
		// 设置弹出框背景
		ColorDrawable dw = new ColorDrawable(0x60000000);
		// ARGB black at alpha 0x60, about 38% opaque, which dims the screen under the menu.
		this.setBackgroundDrawable(dw);
		// 触摸任意位置关闭弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			// Touches handled by a button never reach this root listener; any other touch
			// dismisses the popup on its first event and is consumed by returning true.
			public boolean onTouch(View v, MotionEvent event) {

				int h = mMenuView.findViewById(R.id.pop_layout1).getTop();
				int y = (int) event.getY();
				dismiss();
				return true;
			}
		});

	}

	// 实现OnClick
	public void onClick(View v) {
		// The buttons with ids btn_take_photo1 and btn_pick_photo1 open email and phone
		// registration; the menu closes after starting either.
		if (v == btn_email_reg) {
			Intent intent = new Intent(context, EmailRegActivity.class);
			context.startActivity(intent);
			dismiss();
		} else if (v == btn_phone_reg) {
			Intent intent = new Intent(context, Phone_reg_Activity.class);
			context.startActivity(intent);
			dismiss();
		}
	}

}
