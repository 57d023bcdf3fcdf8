/*
 * Contract that BaseActivity fulfils for every screen: access to the application and context,
 * starting and stopping the chat services, two kinds of network check, saving and loading
 * LoginConfig, an in-memory online flag, view hooks (initView, getViewdata, widgetClick), and
 * helpers that build prompt dialogs and show toasts. Callers can use these through the interface
 * without depending on the Activity class.
 */
package com.evtanix.hxtd.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.chat.xmpp.LoginConfig;
import com.evtanix.hxtd.mycontrols.MyPromptDialog;
import com.evtanix.hxtd.mycontrols.MyPromptDialogTwoBt;

public interface BaseInterfaceActitity {
	
	/**
     * 获取app实例
     * @return
     */
	HXApplication getMyApplication();
	
	/**
     * 服务
     */
	public void stopService();
	
	/**
     * 服务
     */
	public void startService();
	
	/**
	 * 验证是否有网络
	 * @return
	 */
	public boolean validateInternet();
    
	/**
	 * 网络是否连接正常
	 * @return
	 */
	boolean hasInternetConnected();
	
	/**
	 * 安全退出
	 */
	public void isExit();
	
	/**
	 * 返回上下文
	 */
	public Context getContext();
	
	/**
	 * 保存用户登录信息
	 */
	public void saveLoginConfig(LoginConfig loginConfig);
	
	/**
	 * 获取用户登录信息
	 */
	public LoginConfig getLoginConfig();
	
	/**
	 * 获取用户在线状态
	 */
	public boolean getUserOnlineState();
	
	/**
	 * 设置用户在线状态
	 */
	public void setUserOnlineState(boolean isOnline);
	
	/**
	 * 设置通知
	 */
	public void setNotiType(int iconId, String contentTitle,
			String contentText, Class activity,String from);
	
	/**
	 * 控件初始化
	 */
	void initView();
	
	/**
	 * 获取视图数据
	 */
	void getViewdata();
	
	/**
	 * 控件监听
	 */
	void widgetClick(View v);
	
	/**
	 * 获取EditText中的String
	 */
	String getEditTextString(EditText editText);
	
	/**
	 * 顶部弹出显示文字时的弹出窗口
	 */
	void showTopPopupWindow(String Prompt);
	
	/**
	 * 显示一个自定义dialog
	 */
	MyPromptDialog showPrompt(String Prompt, boolean cancelable);
	
	/**
	 * 显示一个自定义dialog(两个按钮)
	 */
	MyPromptDialogTwoBt showPromptTwo(String Prompt, boolean cancelable);

	/**
	 * Same as the one-argument form, except the caller picks the Toast duration constant.
	 */
	void showToast(String text, int longint);
	
	/**
	 * 显示Toast
	 */
	public void showToast(String text);

}
