/*
 * Full-screen popup menu for choosing between phone and email registration. The constructor
 * inflates the menu layout, routes its three buttons to onClick, and sizes the window to fill the
 * screen over a translucent background. Touching the menu outside a button dismisses it. Picking a
 * registration type starts the matching activity from the stored Activity and then closes the
 * popup.
 */
package com.evtanix.hxtd.view.reg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evtanix.hxtd.R;

@SuppressLint("ViewConstructor")
public class RegisteredBottomMenuPopupWindow extends PopupWindow  implements View.OnClickListener{
	
	private View mMenuView;
	private Button btn_phone_reg;//手机注册
	private Button btn_email_reg;//邮箱注册
	private Button btn_cancel;//取消
	Activity context;
	@SuppressWarnings("deprecation")
	public RegisteredBottomMenuPopupWindow(Activity context){
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, because the popup supplies its own window through
		// setContentView.
		mMenuView = inflater.inflate(R.layout.registered_bottom_menu, null); 
		//菜单按钮
		btn_email_reg = (Button) mMenuView.findViewById(R.id.btn_email_reg);
		btn_phone_reg = (Button) mMenuView.findViewById(R.id.btn_phone_reg);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel1);
		//添加监听
		btn_phone_reg.setOnClickListener(this);
		btn_email_reg.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		this.setContentView(mMenuView);
		// Both dimensions fill the screen, so the translucent background set below covers
		// everything behind the menu.
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);	
		ColorDrawable dw = new ColorDrawable(0x60000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				// 触摸任意位置，退出菜单
				dismiss();
				// Returning true consumes the touch after dismissing, so the event goes no
				// further.
				return true;
			}
		});
	}
			
	/**
	 * Each registration choice starts its activity before dismissing. Cancel only dismisses.
	 */
	public void onClick(View v) {
		if(v==btn_email_reg){
			//邮箱注册
			Intent intent=new Intent(context,EmailRegActivity.class);
			context.startActivity(intent); 
			this.dismiss();
		}
		else if(v==btn_phone_reg){
			//手机注册
			Intent intent=new Intent(context,PhoneRegActivity.class);
			context.startActivity(intent); 
			this.dismiss();
		}		
		else if(v==btn_cancel){
			//取消
			this.dismiss();
		}
	}

}
