/*
 * Lets a user request a password-reset verification code for the account typed into the edit box.
 * The confirm button rejects empty input, shows a progress dialog that cannot be cancelled, and
 * starts a thread that calls HttpGetCode. The thread posts the result code to a main-thread
 * Handler, which dismisses the dialog and then either shows a prompt or opens ResetPasswordActivty
 * with the entered account under "userID". The back layout simply finishes the activity.
 */
package com.evtanix.hxtd.view.reg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.http.HttpGetCode;
import com.evtanix.hxtd.mycontrols.MyPromptDialog;
import com.evtanix.hxtd.tools.Tools;

public class RetrievePasswordActivity extends BaseActivity {

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * request thread run where dialogs and views may be touched.
	 */
	private Handler mhandler=new Handler();
	private EditText rp_edittext;
	private Button rp_queding;
	private HttpGetCode httpGetCode;
	private ProgressDialog progressDialogDialog; 
	private RelativeLayout fanhui;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 对与标题栏的处理
		setContentView(R.layout.retrieve_password_activity);
		((HXApplication) getApplication()).addMapActivity(
				"RetrievePasswordActivity", RetrievePasswordActivity.this, null);
		httpGetCode=new HttpGetCode();
		initview();
		
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	protected void onStop() {
		super.onStop();

	}
	public void initview() {
		rp_edittext=(EditText)findViewById(R.id.rp_edittext);
		
		rp_queding=(Button)findViewById(R.id.rp_queding);
		rp_queding.setOnClickListener(this);
		
		fanhui = (RelativeLayout) findViewById(R.id.rp_fanhui_lyout);
		fanhui.setOnClickListener(this);
		// Built once and reused by every getCode call; because back presses and outside touches
		// cannot cancel it, each result branch below has to dismiss it.
		progressDialogDialog=new ProgressDialog(this);  
		progressDialogDialog.setTitle("请稍等");  
		progressDialogDialog.setMessage("正在获取验证码...");
		progressDialogDialog.setCancelable(false);
		progressDialogDialog.setCanceledOnTouchOutside(false);
	}

	public void onClick(View v) {
		if(v==rp_queding){
			// Only an exactly empty string is rejected; whitespace-only input is still sent as the
			// account.
			if(!rp_edittext.getText().toString().equals("")){
				getCode();
				  Tools.hideIM(this, v);
			}else{
				showPrompt("请输入帐号");
			}
			
		}else if(v==fanhui){
			finish();
		}
	}
public void getCode(){
	progressDialogDialog.show();
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			// Read once into a final local so both success dialogs hand the same account to the
			// reset screen.
			final String tel=rp_edittext.getText().toString();
			int code=httpGetCode.getVerificationCode(tel);
			  switch (code) {
				// Code 0 and code -2 run the same dialog flow and differ only in the message
				// shown.
				case 0:
					mhandler.post(new Runnable() {
						
						@Override
						public void run() {
							progressDialogDialog.dismiss();
							String str="验证码发送成功";
							MyPromptDialog mDialog=new MyPromptDialog(RetrievePasswordActivity.this,str,false);
							// The reset screen opens only when the dialog's button is pressed, and
							// this activity stays on the back stack beneath it.
							mDialog.setMyPromptDialogListener(new MyPromptDialog.MyPromptDialogListener() {
								
								@Override
								public void onClickBt() {
									Intent intent =new Intent(RetrievePasswordActivity.this, ResetPasswordActivty.class);
									Bundle mBundle= new Bundle();
									mBundle.putString("userID", tel);
									intent.putExtras(mBundle);
									startActivity(intent);
								}
							});
										
										
						}
					});
					
					
					break;
				case -2://验证码已经发送
					mhandler.post(new Runnable() {
						
						@Override
						public void run() {
							progressDialogDialog.dismiss();
							String str="验证码已经发送,请注意查收";
							MyPromptDialog mDialog=new MyPromptDialog(RetrievePasswordActivity.this,str,false);
							mDialog.setMyPromptDialogListener(new MyPromptDialog.MyPromptDialogListener() {
								
								@Override
								public void onClickBt() {
									Intent intent =new Intent(RetrievePasswordActivity.this, ResetPasswordActivty.class);
									Bundle mBundle= new Bundle();
									mBundle.putString("userID", tel);
									intent.putExtras(mBundle);
									startActivity(intent);
								}
							});
										
										
						}
					});
					break;
				case -4:// 该用户未注册
					mhandler.post(new Runnable() {
						
						@Override
						public void run() {
							progressDialogDialog.dismiss();
							
							showPrompt("该用户未注册");
									
									
						}
					});
					break;
				// Any code other than 0, -2 or -4 falls here and gets the generic failure prompt.
				default:
					mhandler.post(new Runnable() {
						
						@Override
						public void run() {
							progressDialogDialog.dismiss();
							
							showPrompt("验证码发送失败");
									
									
						}
					});
					break;
				}
		}
	}).start();
}
	/**
	 * Delegates to the two-argument BaseActivity form, always passing true.
	 */
	public void showPrompt(String Prompt){
		super.showPrompt(Prompt, true);
	}

}
