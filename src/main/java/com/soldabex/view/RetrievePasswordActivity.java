/*
 * First step of password recovery: the user enters an account name and requests a verification
 * code, which is posted as JSON. The activity registers itself in the application's activity map
 * so that ResetPasswordActivty can finish it later. The request runs on a background thread, and
 * each outcome is posted through handler to the UI thread, where a prompt dialog reports it. In
 * the success case and the already-sent case, confirming the prompt opens ResetPasswordActivty
 * with the account name in the "usetID" extra.
 */
package com.soldabex.view;

import android.app.Activity;
import android.app.Dialog;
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

public class RetrievePasswordActivity extends Activity implements OnClickListener{
private EditText rp_edittext;
private Button rp_queding;
private RelativeLayout fanhui;
/**
 * Created on the UI thread with the activity, so the runnables posted from the request thread
 * update dialogs on the UI thread.
 */
private Handler handler=new Handler();
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	TestinAgent.onError(this);
	 TestinAgent.postBaseData(this);
	setContentView(R.layout.retrieve_password);
	rp_edittext=(EditText) findViewById(R.id.rp_edittext);
	rp_queding=(Button) findViewById(R.id.rp_queding);
	rp_queding.setOnClickListener(this);
	fanhui=(RelativeLayout) findViewById(R.id.rp_fanhui_lyout);
	fanhui.setOnClickListener(this);
	MyApplication mAPP = (MyApplication) getApplication();
	// Registered under the key that ResetPasswordActivty looks up to finish this screen after a
	// successful reset.
	mAPP.addMapActivity("RetrievePasswordActivity", this, null);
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
@Override
public void onClick(View v) {
	if(v==rp_queding){
		// An empty account shows a prompt instead of sending; input made only of spaces is not
		// treated as empty.
		if(!rp_edittext.getText().toString().equals("")){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Declared final so the failure runnable below can read the reply's code
						// field.
						final JSONObject jsonObject=SendTheRequest.readPostsData("http://203.0.113.5:8989/hxApi/0103.json", createJSONObject());
						// An iskong value of 1 means a code was sent.
						if(jsonObject.getInt("iskong")==1){
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									final LayoutInflater inflater = getLayoutInflater();
									final View textEntryView = inflater.inflate(R.layout.tishi, null);
									final Dialog alertDialog = new Dialog(RetrievePasswordActivity.this, R.style.MyDialog);
									alertDialog.setContentView(textEntryView);
									alertDialog.setCancelable(false);
									alertDialog.setCanceledOnTouchOutside(false);
									alertDialog.show();
									RelativeLayout tishiqueding=(RelativeLayout) textEntryView.findViewById(R.id.tishiqueding);
									TextView tishiwenzi=(TextView) textEntryView.findViewById(R.id.tishiwenzi);
									tishiwenzi.setText("验证码已发送");
									tishiqueding.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
											Intent intent=new Intent(RetrievePasswordActivity.this,ResetPasswordActivty.class);
											Bundle bundle=new Bundle();
											// The account is read from the field when the prompt
											// is confirmed, not at the moment the request was
											// sent.
											bundle.putString("usetID", rp_edittext.getText().toString());
											intent.putExtras(bundle);
											startActivity(intent);
										}
										
									});
								}
							});
						}else{
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									try {
										// Code -2 is handled like success, with its own message,
										// and still moves on to the reset screen. Code -4 means
										// the account is not registered. Any other code, or a
										// missing code field, reports a send failure.
										if (jsonObject.getInt("code") == -2) {
											final LayoutInflater inflater = getLayoutInflater();
											final View textEntryView = inflater.inflate(R.layout.tishi, null);
											final Dialog alertDialog = new Dialog(RetrievePasswordActivity.this, R.style.MyDialog);
											alertDialog.setContentView(textEntryView);
											alertDialog.setCancelable(false);
											alertDialog.setCanceledOnTouchOutside(false);
											alertDialog.show();
											RelativeLayout tishiqueding = (RelativeLayout) textEntryView.findViewById(R.id.tishiqueding);
											TextView tishiwenzi = (TextView) textEntryView.findViewById(R.id.tishiwenzi);
											tishiwenzi.setText("验证码已发送,请注意查收");
											tishiqueding.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													alertDialog.dismiss();
													Intent intent = new Intent(RetrievePasswordActivity.this, ResetPasswordActivty.class);
													Bundle bundle = new Bundle();
													bundle.putString("usetID", rp_edittext.getText().toString());
													intent.putExtras(bundle);
													startActivity(intent);
												}

											});
										} else if (jsonObject.getInt("code") == -4) {
											showtishi("该用户未注册");
										} else {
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
						// A null reply, a missing iskong or a network error all end here with the
						// generic failure prompt.
						handler.post(new Runnable() {

							@Override
							public void run() {
								showtishi("验证码发送失败");
							}
						});
						e.printStackTrace();
					}
				}
			}).start();
		}else{
			showtishi("请输入帐号");
		}
	}else if(v==fanhui){
		this.finish();
	}
}
/**
 * Builds {"authcode": ..., "content": {"userName": account}}. It returns null instead of the
 * envelope if a JSONException occurs.
 */
public JSONObject createJSONObject() {
    JSONObject jsonObject2 = new JSONObject();
    try {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("userName", rp_edittext.getText().toString());
        jsonObject2.put("authcode", "YOUR_AUTHCODE");
        jsonObject2.put("content", jsonObject1);
    } catch (JSONException e) {
        e.printStackTrace();
        jsonObject2 = null;
    }

    return jsonObject2;
}
/**
 * Shows a modal prompt from the tishi layout with the given text. Back and outside taps are
 * disabled, so only the confirm area dismisses it.
 */
public void showtishi(String str) {
	final LayoutInflater inflater = getLayoutInflater();
	final View textEntryView = inflater.inflate(R.layout.tishi, null);
	final Dialog alertDialog = new Dialog(RetrievePasswordActivity.this, R.style.MyDialog);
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
