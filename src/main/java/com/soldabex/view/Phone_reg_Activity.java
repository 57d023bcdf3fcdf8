/*
 * Registers an account by phone number in two phases. The code button checks that the entry is 11
 * characters long, then asks the server whether the account already exists. If it does not, the
 * button is swapped for a 60-second countdown and an SMS code is requested. The confirm button
 * validates the form, shows a blocking progress dialog, checks the SMS code and then posts the
 * registration. Every network call runs on a new thread and reports back through mHandler; the
 * shared timer field connects the countdown to getCode's failure paths, which cancel it early.
 */
package com.soldabex.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.tools.Tools;
import com.solmemex.http.SendTheRequest;
import com.testin.commplatform.TestinAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Phone_reg_Activity extends Activity implements View.OnClickListener {
private EditText shoujihaoma,yanzhengma,mima,mima1;
private TextView yanzhengma_time;
private Button queding,huoque_yanzhengma_bt;
private ImageView ph_reg_title_return_bt;
/**
 * Created with the activity on the UI thread, so worker threads post their dialog and view updates
 * through it.
 */
public Handler mHandler=new Handler();
private ProgressDialog pdialog;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Paired with the TestinAgent calls in onPause and onResume, which report lifecycle changes.
	TestinAgent.onError(this);
    TestinAgent.postBaseData(this);
	setContentView(R.layout.phone_reg_layout);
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
	shoujihaoma=(EditText)findViewById(R.id.shoujihaoma);
	yanzhengma=(EditText)findViewById(R.id.yanzhengma);
	mima=(EditText)findViewById(R.id.mima);
	mima1=(EditText)findViewById(R.id.mima1);
	queding=(Button)findViewById(R.id.queding);
	yanzhengma_time=(TextView)findViewById(R.id.yanzhengma_time);
	huoque_yanzhengma_bt=(Button)findViewById(R.id.huoque_yanzhengma_bt);
	ph_reg_title_return_bt=(ImageView)findViewById(R.id.ph_reg_title_return_bt);
	huoque_yanzhengma_bt.setOnClickListener(this);
	ph_reg_title_return_bt.setOnClickListener(this);
	queding.setOnClickListener(this);
}
@Override
public void onClick(View v) {
	if(v==ph_reg_title_return_bt){
		finish();
	}else if(v==huoque_yanzhengma_bt){
		// The length must be exactly 11; a 10-character entry gets the "enter a correct phone
		// number" dialog and no request is sent.
		if(!shoujihaoma.getText().toString().equals("")&&shoujihaoma.getText().toString().length()==11){
			VerifyAccountRepeat();
		}else{
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showtishi("请输入正确的手机号码");
				}
			});
		}	
	}else if(v==queding){
		// Validateinput shows its own message on failure. The progress dialog cannot be cancelled,
		// so each outcome of validation_code posts a pdialog.dismiss().
		if(Validateinput()){
			pdialog=new ProgressDialog(this);
			pdialog.setTitle("请稍等");
			pdialog.setMessage("正在提交...");
			pdialog.setCancelable(false);
			pdialog.setCanceledOnTouchOutside(false);	
		pdialog.show();
		validation_code();
		}	
	}
}

/**
 * 获取验证码
 */
public void getCode() {
	// Only called from VerifyAccountRepeat's success path, after getAgainCode has set timer, so
	// the cancel calls below act on a live timer.
	new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				final JSONObject  jsonObject=SendTheRequest.readPostsData("http://203.0.113.10:8989/hxApi/0101.json", getCodeJsonObject());
				// When iskong is not 1, each branch restores the code button, hides the countdown
				// and stops the timer, so the user can ask again straight away.
				int iskong=jsonObject.getInt("iskong");
				if(iskong==1){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showtishi("验证码已发送");
					}
				});
				}else{	
				mHandler.post(new Runnable() {
					@Override
					public void run() {
					try {
						int code=jsonObject.getInt("code");
						if(code==-2){
							showtishi("验证码已发送,请注意查收");
							huoque_yanzhengma_bt.setVisibility(View.VISIBLE);
							yanzhengma_time.setVisibility(View.GONE);
							// The label is reset to the full 60 s so a later countdown does not
							// briefly show a stale value.
							yanzhengma_time.setText("重发(60s)");
							timer.cancel();
						}else if(code==-1){
							showtishi("注册码发送次数过多,已不能注册");
							huoque_yanzhengma_bt.setVisibility(View.VISIBLE);
							yanzhengma_time.setVisibility(View.GONE);
							yanzhengma_time.setText("重发(60s)");
							timer.cancel();
						}else{
							showtishi("验证码发送失败");
							huoque_yanzhengma_bt.setVisibility(View.VISIBLE);
							yanzhengma_time.setVisibility(View.GONE);
							yanzhengma_time.setText("重发(60s)");
							timer.cancel();
						}
					} catch (JSONException e) {
						showtishi("验证码发送失败");
						huoque_yanzhengma_bt.setVisibility(View.VISIBLE);
						yanzhengma_time.setVisibility(View.GONE);
						yanzhengma_time.setText("重发(60s)");
						timer.cancel();
					}						
				}
				});
				}	
			} catch (Exception e) {
				// An exception here is only printed; the countdown keeps running until it ends by
				// itself.
				e.printStackTrace();
			}	
		}
	}).start();
}
/**
 * 帐号是否已经注册,确定可以进行注册.获取验证码
 */
public void VerifyAccountRepeat() {
	new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				final JSONObject  jsonObject=SendTheRequest.readPostsData("http://203.0.113.10:8989/hxApi/0202.json", createVerifyAccountJSONObject());
				int iskong=jsonObject.getInt("iskong");
				if(iskong==1){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// getAgainCode runs before getCode so that timer is assigned before any of
						// getCode's failure handlers try to cancel it.
						huoque_yanzhengma_bt.setVisibility(View.GONE);
						yanzhengma_time.setVisibility(View.VISIBLE);
						getAgainCode();
						getCode();
					}
				});
				}else{
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							int code=jsonObject.getInt("code");
							// A code of -1 means the account exists, so no SMS code is requested.
							if(code==-1){
								showtishi("帐号已经注册");
							}else {
								showtishi("验证码发送失败");
							}
						} catch (JSONException e) {
							showtishi("验证码发送失败");
							e.printStackTrace();
						}						
					}
				});
				}
				
			} catch (Exception e) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showtishi("验证码发送失败");
					}
				});
				e.printStackTrace();
			}		
		}
	}).start();
}
/**
 * 验证验证码
 */
public void validation_code() {
	new Thread(new Runnable() {
		@Override
		public void run() {
			try {
					final JSONObject  jsonObject=SendTheRequest.readPostsData("http://203.0.113.10:8989/hxApi/0102.json", validationCodeJsonObject());
					int iskong=jsonObject.getInt("iskong");
					// The registration post is sent only after the server accepts the SMS code
					// (iskong 1); otherwise the code field picks the error message.
					if(iskong==1){			
					ArrayList<String> zhaopianurl=new ArrayList<String>();
					// Tools.Posting receives an empty list along with the account JSON and returns
					// a status code: 0 is success, -1 means the account is taken.
					int code=Tools.Posting("http://203.0.113.10:8989/hxApi/0201.json", zhaopianurl, createJSONObject());
						if(code==0){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								pdialog.dismiss();
								View view = getLayoutInflater().inflate(R.layout.tishi, null);
								final Dialog alertDialog = new Dialog(Phone_reg_Activity.this, R.style.MyDialog);
								alertDialog.setContentView(view);
								alertDialog.setCancelable(false);
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.show();
								RelativeLayout tishiqueding = (RelativeLayout) view.findViewById(R.id.tishiqueding);
								TextView tishiwenzi = (TextView) view.findViewById(R.id.tishiwenzi);
								tishiwenzi.setText("注册成功");
								tishiqueding.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										// Finishing after starting LoginView means Back does not
										// return to the filled-in form.
										Intent intent=new Intent(Phone_reg_Activity.this,LoginView.class);
										startActivity(intent);
										finish();
									}
								});						
							}
						});
						}else if(code==-1){
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									pdialog.dismiss();
									showtishi("帐号已被注册");	
								}
							});
						}else{
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									pdialog.dismiss();
									showtishi("注册失败,请稍后重试");
								}
							});
						}	
					}else{	
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							pdialog.dismiss();
						try {
							// If the response has no code field, getInt throws and the catch shows
							// the generic failure message.
							if(jsonObject.getInt("code")==-1){	
							showtishi("验证码错误");
							}else if(jsonObject.getInt("code")==-2){
								showtishi("验证码已失效");
							}else{
								showtishi("注册失败,请稍后重试");
							}
						} catch (JSONException e) {
							showtishi("注册失败,请稍后重试");
							e.printStackTrace();
						}						
					}
					});		
					}	
			} catch (Exception e) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						pdialog.dismiss();
						showtishi("注册失败,请稍后重试");
					}
				});
				e.printStackTrace();
			}		
		}
	}).start();
}
/**
 * Replaced on every getAgainCode call and cancelled either by getCode's failure paths or when the
 * countdown runs out.
 */
public Timer timer;
/**
 * 重新获取验证码的倒计时
 */
public void  getAgainCode(){
	// A daemon timer thread does not keep the process alive.
	timer = new Timer(true);  
	TimerTask task = new TimerTask() {  
		// Each tick, first after 1 s and then every second, decrements s: the label goes 59, 58 …
		// 0, and on the 61st tick s is -1, so the button comes back and the timer stops.
		int s=60;
	    public void run() {  
	    	s--;
	    	mHandler.post(new Runnable() {
				@Override
				public void run() {
					 if(s>=0){
					    	yanzhengma_time.setText("重发("+s+"s)");
					    }else{
					    	huoque_yanzhengma_bt.setVisibility(View.VISIBLE);
					    	yanzhengma_time.setVisibility(View.GONE);
					    	yanzhengma_time.setText("重发(60s)");
					    	timer.cancel();
					    }
				}
			});
	    }  
	};
	timer.schedule(task, 1000, 1000);  	
}
/**
 * 验证输入框是否正确
 */
public boolean Validateinput(){
	// The checks run in order and only the first failure is shown. The SMS code must be exactly 6
	// characters, the password at least 6, and the confirmation must match it exactly.
	boolean panduan=false;
	if(shoujihaoma.getText().toString().equals("")){
		showtishi("请输入手机号码");
	}else if(shoujihaoma.getText().toString().length()!=11){
		showtishi("请输入正确的手机号码");
	}else if(yanzhengma.getText().toString().equals("")||yanzhengma.getText().toString().length()!=6){
		showtishi("请输入正确的验证码");
	}else if(mima.getText().toString().equals("")){
		 	showtishi("请输入密码");	
	}else if(mima.getText().toString().length()<6){
		 	showtishi("请输入6-20位密码");	
	}else if(!mima.getText().toString().equals(mima1.getText().toString())){
		showtishi("两次输入的密码不同");
	}else{
		panduan=true;
	}
	return panduan;
}

/**
 * Each request builder wraps its fields in a "content" object next to "authcode"; this one sends
 * only the phone number as tel.
 */
public JSONObject getCodeJsonObject(){
	JSONObject jsonObject1=new JSONObject();
	JSONObject jsonObject2=new JSONObject();
	try {
		jsonObject1.put("tel", shoujihaoma.getText().toString());
		jsonObject2.put("authcode", "AUTH_CODE_PLACEHOLDER");
		jsonObject2.put("content", jsonObject1);
	} catch (JSONException e) {
		e.printStackTrace();
	}		
	return jsonObject2;
}

public JSONObject validationCodeJsonObject(){
	JSONObject jsonObject1=new JSONObject();
	JSONObject jsonObject2=new JSONObject();
	try {
		jsonObject1.put("targetNumber", shoujihaoma.getText().toString());
		jsonObject1.put("msgCode",yanzhengma.getText().toString());
		jsonObject2.put("authcode", "AUTH_CODE_PLACEHOLDER");
		jsonObject2.put("content", jsonObject1);
	} catch (JSONException e) {
		e.printStackTrace();
	}		
	return jsonObject2;
}

/**
 * alias and email go as empty strings and registerType is the constant 3; the password is sent as
 * typed.
 */
public JSONObject createJSONObject(){
	JSONObject jsonObject2=new JSONObject();
	JSONObject jsonObject1=new JSONObject();
	try {
		jsonObject1.put("passWord", mima.getText().toString());
		jsonObject1.put("alias","");
		jsonObject1.put("tel",shoujihaoma.getText().toString());
		jsonObject1.put("email","");
		jsonObject1.put("registerType",3);
		jsonObject2.put("authcode", "AUTH_CODE_PLACEHOLDER");
		jsonObject2.put("content", jsonObject1);
	} catch (JSONException e) {
		e.printStackTrace();
	}		
	return jsonObject2;
}

/**
 * The account check uses the phone number as the userName.
 */
public JSONObject  createVerifyAccountJSONObject(){
	JSONObject jsonObject1=new JSONObject();
	JSONObject jsonObject2=new JSONObject();
	try {
		jsonObject1.put("userName", shoujihaoma.getText().toString());
		jsonObject2.put("authcode", "AUTH_CODE_PLACEHOLDER");
		jsonObject2.put("content", jsonObject1);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return jsonObject2;
}

/**
 * Same dialog as in the popup: it ignores back and outside touches, only the tishiqueding row
 * dismisses it, and it must be called on the UI thread.
 */
public void showtishi(String message) {
	View view = getLayoutInflater().inflate(R.layout.tishi, null);
	final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
	alertDialog.setContentView(view);
	alertDialog.setCancelable(false);
	alertDialog.setCanceledOnTouchOutside(false);
	alertDialog.show();
	RelativeLayout tishiqueding = (RelativeLayout) view.findViewById(R.id.tishiqueding);
	TextView tishiwenzi = (TextView) view.findViewById(R.id.tishiwenzi);
	tishiwenzi.setText("" +message);
	tishiqueding.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
		}
	});
}
}
