/*
 * Second step of password recovery: the user enters a new password twice plus a six-digit
 * verification code, and the form is posted as JSON for the account received in the "usetID"
 * extra. yanzheng validates the input locally and then sends the request on a background thread.
 * Every outcome is posted back through mHandler to the UI thread, which owns the progress dialog
 * and the prompt dialogs. On success, confirming the prompt opens LoginView and finishes both this
 * screen and the RetrievePasswordActivity registered in the application's activity map.
 */
package com.soldabex.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.MyApplication;
import com.evtanix.hxtd.R;
import com.solmemex.http.SendTheRequest;
import com.testin.commplatform.TestinAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivty extends Activity implements OnClickListener{
private RelativeLayout reset_fanhui_lyout;
private EditText new_password,new_password2,yz_edittext;
private Button resetbt;
/**
 * Created on the UI thread when the activity is instantiated, so runnables posted from the request
 * thread run on the UI thread.
 */
private Handler mHandler=new Handler();
private ProgressDialog pdialog;
/**
 * Account name passed in by RetrievePasswordActivity and sent as userName.
 */
private String usetID;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestinAgent.onError(this);
		 TestinAgent.postBaseData(this);
		setContentView(R.layout.reset_password);
		Intent intent=getIntent();
		// A missing extra yields null, and JSONObject.put with a null value leaves userName out of
		// the request.
		usetID=intent.getStringExtra("usetID");
		init();
	}
	@Override
	public void onPause() {
	    TestinAgent.onPause(this);
	    super.onPause();
	}

	@Override
	public void onResume() {
	    TestinAgent.onResume(this);
	    super.onResume();
	}
	public void init(){
		reset_fanhui_lyout=(RelativeLayout) findViewById(R.id.reset_fanhui_lyout);
		new_password=(EditText) findViewById(R.id.new_password);
		new_password2=(EditText) findViewById(R.id.new_password2);
		yz_edittext=(EditText) findViewById(R.id.yz_edittext);
		resetbt=(Button) findViewById(R.id.resetbt);
		reset_fanhui_lyout.setOnClickListener(this);
		resetbt.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v==reset_fanhui_lyout){
			this.finish();
		}else if(v==resetbt){
			yanzheng();
		}
		
	}
	/**
	 * The checks run in order and only the first failure is shown: an empty password, one shorter
	 * than 6 characters, a repeat that differs, then a code that is not exactly 6 characters. For
	 * example, "abc12" is rejected for its length even if the repeat also differs.
	 */
	public void yanzheng(){
		String password=new_password.getText().toString();
		String password1=new_password2.getText().toString();
		String yzma=yz_edittext.getText().toString();
		
		if (password.equals("")) {
			showtishi("请输入密码");
		} else if (password.length() < 6) {
			showtishi("6-20位密码");
		} else if (!password.equals(password1)) {
			showtishi("两次输入的密码不同");
		} else if (yzma.equals("") || yzma.length() != 6) {
			showtishi("请输入6位验证码");
		}else{
			// The dialog is not cancelable, so the user cannot leave while the request runs; each
			// outcome below dismisses it.
			pdialog = new ProgressDialog(ResetPasswordActivty.this);
			pdialog.setTitle("请稍等");
			pdialog.setMessage("正在提交...");
			pdialog.setCancelable(false);
			pdialog.setCanceledOnTouchOutside(false);
			pdialog.show();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try{
						// This call runs off the UI thread. The iskong field of the reply decides
						// the outcome: 1 means success and any other value means failure.
						JSONObject jsonObject = SendTheRequest.readPostsData("http://203.0.113.5:8989/hxApi/0104.json", createJSONObject());
						// A null reply, a missing iskong or a network error throws and lands in
						// the catch below, which reports failure with the same message.
						if(jsonObject.getInt("iskong")==1){
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									pdialog.dismiss();
									final LayoutInflater inflater = getLayoutInflater();
									final View textEntryView = inflater.inflate(R.layout.tishi, null);
									final Dialog alertDialog = new Dialog(ResetPasswordActivty.this, R.style.MyDialog);
									alertDialog.setContentView(textEntryView);
									alertDialog.setCancelable(false);
									alertDialog.setCanceledOnTouchOutside(false);
									alertDialog.show();
									RelativeLayout tishiqueding = (RelativeLayout) textEntryView.findViewById(R.id.tishiqueding);
									TextView tishiwenzi = (TextView) textEntryView.findViewById(R.id.tishiwenzi);
									tishiwenzi.setText("修改成功");
									tishiqueding.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											// Finishing both recovery screens leaves neither of
											// them on the back stack under LoginView.
											Intent intent=new Intent(ResetPasswordActivty.this,LoginView.class);
											startActivity(intent);
											MyApplication mAPP = (MyApplication) getApplication();
											// RetrievePasswordActivity registers itself under this
											// key in its onCreate; the null check covers the case
											// where no entry is present.
											Activity activity = mAPP.activitymap.get("RetrievePasswordActivity");
											if (activity != null) {
												activity.finish();
											}
											ResetPasswordActivty.this.finish();
										}
										
									});
								}
							});
						}else{
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									pdialog.dismiss();
									showtishi("修改失败");
								}
							});
						}
					}catch(Exception e){
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								showtishi("修改失败");
								pdialog.dismiss();
							}
						});
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	/**
	 * Wraps the form in an envelope of the form {"authcode": ..., "content": {"userName",
	 * "msgCode", "newPass"}}, reading the fields again at send time. On a JSONException the error
	 * is printed and the partly filled envelope is still returned.
	 */
	public JSONObject createJSONObject() {
	    JSONObject jsonObject = new JSONObject();
	    JSONObject jsonObject2 = new JSONObject();
	    try {
	        jsonObject.put("userName", usetID);
	        jsonObject.put("msgCode", yz_edittext.getText().toString());
	        jsonObject.put("newPass", new_password.getText().toString());
	        jsonObject2.put("authcode", "YOUR_AUTHCODE");
	        jsonObject2.put("content", jsonObject);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    return jsonObject2;
	}
	/**
	 * Shows a modal prompt from the tishi layout with the given text. Back and outside taps are
	 * disabled, so only its confirm area closes it.
	 */
	public void showtishi(String str) {
		final LayoutInflater inflater = getLayoutInflater();
		final View textEntryView = inflater.inflate(R.layout.tishi, null);
		final Dialog alertDialog = new Dialog(ResetPasswordActivty.this, R.style.MyDialog);
		alertDialog.setContentView(textEntryView);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	    RelativeLayout tishiqueding=(RelativeLayout) textEntryView.findViewById(R.id.tishiqueding);
		TextView tishiwenzi=(TextView) textEntryView.findViewById(R.id.tishiwenzi);
		tishiwenzi.setText(""+str);
		tishiqueding.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
			
		});
	}
}
