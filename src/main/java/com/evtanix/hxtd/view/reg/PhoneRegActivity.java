/*
 * Phone-number registration screen that checks the number, sends and verifies an SMS code, then
 * creates the account. Tapping the get-code button runs VerifyAccountRepeat, and if the number is
 * free it starts the 60-second countdown and calls getCode. The confirm button runs Validateinput,
 * opens a blocking progress dialog, and chains validationCodeOk into phoneReg. Each server call
 * runs on a new thread and hands its result back through mHandler, so every view change happens on
 * the UI thread. The timer, the selected sex and the progress dialog are fields shared between
 * these steps.
 */
package com.evtanix.hxtd.view.reg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.http.HttpGetCode;
import com.evtanix.hxtd.http.HttpPhoneReg;
import com.evtanix.hxtd.mycontrols.MyPromptDialog;
import com.evtanix.hxtd.mycontrols.MyTwoMenuDialog;
import com.evtanix.hxtd.view.login.LoginViewAcitivity;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneRegActivity extends BaseActivity {
	private RelativeLayout ph_reg_title_return_bt;// 标题栏的返回按钮
	private EditText shoujihaoma;// 手机号码
	private EditText yanzhengma;// 验证码
	private EditText mima;// 密码
	private EditText mima1;// 确认密码
	private Button huoque_yanzhengma_bt;// 获取验证码按钮
	private EditText p_reg_sex;//性別按鈕
	private TextView yanzhengma_time;
	private Button queding;
	/**
	 * Created by getAgainCodeTime. It is cancelled when the countdown runs out or when getCode
	 * reports a failure.
	 */
	public Timer timer;
	//中間變量 保存性別
	public int sex = 0;
	// 网络请求
	public HttpPhoneReg httpPhoneReg;// 注册
	public HttpGetCode httpGetCode;// 获取验证码

	/**
	 * Built while the activity is constructed on the main thread, so runnables posted from worker
	 * threads update views on the UI thread.
	 */
	public Handler mHandler = new Handler();
	/**
	 * Created for each confirm tap and dismissed by whichever result branch of validationCodeOk or
	 * phoneReg ends the attempt.
	 */
	private ProgressDialog pdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.phone_reg_activity);
		// 手机注册接口实例化
		httpPhoneReg = new HttpPhoneReg();
		// 获取服务器验证码接口
		httpGetCode = new HttpGetCode();
		// Runs after both HTTP helpers exist, so no listener can fire before they are ready.
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void initView() {
		// 手机号码
		shoujihaoma = (EditText) findViewById(R.id.shoujihaoma);
		// 验证码
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		// 密码
		mima = (EditText) findViewById(R.id.mima);
		// 确认密码
		mima1 = (EditText) findViewById(R.id.mima1);
		//選擇性別
		p_reg_sex = (EditText)findViewById(R.id.p_reg_sex);
		//不弹出输入法，只能通过对话框选择
		p_reg_sex.setInputType(InputType.TYPE_NULL);
		//點擊事件
		p_reg_sex.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Focus arriving on the field opens the chooser on the first tap.
				if(hasFocus){
					closeInput();
					showChooseSex();
				}
			}
		});
		// Once the field already has focus, a second tap does not change focus, so this click
		// listener is what reopens the chooser.
		p_reg_sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				closeInput();
				showChooseSex();
			}
		});
		// 确定按钮
		queding = (Button) findViewById(R.id.queding);
		// 获取验证码的时间文本
		yanzhengma_time = (TextView) findViewById(R.id.yanzhengma_time);
		// 获取验证码按钮
		huoque_yanzhengma_bt = (Button) findViewById(R.id.huoque_yanzhengma_bt);
		// 返回按钮
		ph_reg_title_return_bt = (RelativeLayout) findViewById(R.id.ph_reg_title_return_bt);

		// 设置按钮监听事件
		huoque_yanzhengma_bt.setOnClickListener(this);
		ph_reg_title_return_bt.setOnClickListener(this);

		queding.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ph_reg_title_return_bt) {
			// 返回按钮
			finish();

		} else if (v == huoque_yanzhengma_bt) {
			// 获取验证码
			// 手机号码不为空且为11位时，验证手机号是否已经被注册
			if (!shoujihaoma.getText().toString().equals("")
					&& shoujihaoma.getText().toString().length() == 11) {
				// Reached only when the number is exactly 11 characters. For example, a 10-digit
				// entry falls to the else branch and shows prompt7.
				VerifyAccountRepeat();
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						String prompt = getResources().getString(
								R.string.phone_reg_prompt7);
						showPrompt("" + prompt);
					}
				});
			}

		} else if (v == queding) {
			// Validateinput shows its own prompt for the first bad field, so the false path needs
			// nothing more.
			if (Validateinput()) {
				pdialog = new ProgressDialog(PhoneRegActivity.this);
				String prompt = getResources().getString(
						R.string.phone_reg_prompt8);
				pdialog.setTitle(prompt);// 标题
				prompt = getResources().getString(R.string.phone_reg_prompt9);
				pdialog.setMessage(prompt);// 内容
				pdialog.setCancelable(false);// 是否按返回按钮取消
				pdialog.setCanceledOnTouchOutside(false);// 点击屏幕不消失
				// The dialog cannot be cancelled, so it stays up until a result branch dismisses
				// it.
				pdialog.show();
				// 检测验证码是否正确
				validationCodeOk();
			} else {
				return;
			}


		}
	}

	// 验证手机号是否已经被注册
	public void VerifyAccountRepeat() {
		// The field is read inside the worker thread. Result -1 shows prompt10, 0 allows sending a
		// code, and any other value shows prompt11.
		new Thread(new Runnable() {
			@Override
			public void run() {

				final String shoujihaomastr = shoujihaoma.getText().toString();

				int ret = httpPhoneReg.VerifyAccountRepeat(shoujihaomastr);
				switch (ret) {
				case -1:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String prompt = getResources().getString(
									R.string.phone_reg_prompt10);
							showPrompt("" + prompt);
						}
					});
					break;
				case 0:
					// 允许发送验证码
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Hides the button so it cannot be tapped again during the countdown.
							// getAgainCodeTime runs before getCode so that timer is already
							// assigned when getCode's failure branches cancel it.
							huoque_yanzhengma_bt.setVisibility(View.GONE);
							yanzhengma_time.setVisibility(View.VISIBLE);

							getAgainCodeTime();
							getCode();
						}
					});
					break;
				default:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String prompt = getResources().getString(
									R.string.phone_reg_prompt11);
							showPrompt("" + prompt);
						}
					});
					break;
				}
			}
		}).start();
	}

	// 获取验证码
	public void getCode() {
		// Results -2, -1 and any unlisted value reset the button, hide the countdown and cancel
		// the timer. Only 0 leaves the countdown running and shows prompt12.
		new Thread(new Runnable() {
			@Override
			public void run() {

				final String tel = shoujihaoma.getText().toString();

				int ret = httpGetCode.getVerificationCode(tel);
				switch (ret) {
				case -2:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String prompt = getResources().getString(
									R.string.phone_reg_prompt13);
							showPrompt("" + prompt);
							huoque_yanzhengma_bt.setVisibility(View.VISIBLE);
							yanzhengma_time.setVisibility(View.GONE);
							prompt = getResources().getString(
									R.string.phone_reg_prompt3);
							yanzhengma_time.setText(prompt);
							timer.cancel();
						}
					});
					break;
				case -1:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String prompt = getResources().getString(
									R.string.phone_reg_prompt14);
							showPrompt("" + prompt);
							huoque_yanzhengma_bt.setVisibility(View.VISIBLE);
							yanzhengma_time.setVisibility(View.GONE);
							// Unlike the other failure branches, this one restores a literal label
							// instead of prompt3.
							yanzhengma_time.setText("重发(60s)");
							timer.cancel();
						}
					});
					break;
				case 0:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String prompt = getResources().getString(
									R.string.phone_reg_prompt12);
							showPrompt("" + prompt);
						}
					});
					break;
				default:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String prompt = getResources().getString(
									R.string.phone_reg_prompt11);
							showPrompt("" + prompt);
							huoque_yanzhengma_bt.setVisibility(View.VISIBLE);
							yanzhengma_time.setVisibility(View.GONE);
							prompt = getResources().getString(
									R.string.phone_reg_prompt3);
							yanzhengma_time.setText(prompt);
							timer.cancel();
						}
					});
					break;
				}
			}
		}).start();
	}

	// 检测验证码是否正确
	public void validationCodeOk() {
		// Sends the number and code typed at the time the worker runs. Every result except 0
		// dismisses the progress dialog; on 0 the dialog stays open and phoneReg runs next.
		new Thread(new Runnable() {
			@Override
			public void run() {

				final String targetNumber = shoujihaoma.getText().toString();
				final String msgCode = yanzhengma.getText().toString();

				int ret = httpGetCode.validationCodeOk(targetNumber, msgCode);
				switch (ret) {
				case -2:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							pdialog.dismiss();
							String prompt = getResources().getString(
									R.string.phone_reg_prompt16);
							showPrompt("" + prompt);
						}
					});
					break;
				case -1:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							pdialog.dismiss();
							String prompt = getResources().getString(
									R.string.phone_reg_prompt15);
							showPrompt("" + prompt);
						}
					});
					break;
				case 0:
					// 验证通过
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// 手机验证码通过
							phoneReg();
						}
					});
					break;
				default:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							pdialog.dismiss();
							String prompt = getResources().getString(
									R.string.phone_reg_prompt17);
							showPrompt("" + prompt);
						}
					});
					break;
				}
			}
		}).start();
	}

	// 手机注册，提交服务器
	public void phoneReg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String shoujihaomaStr = shoujihaoma.getText().toString();
				String passWordStr = mima.getText().toString();

				// Sex is 1 or 2 here, because Validateinput has already required the sex field to
				// be filled through the chooser.
				int ret = httpPhoneReg.PhoneReg(shoujihaomaStr, passWordStr,sex);
				// 手机注册，提交服务器
				pdialog.dismiss();
				// -1 reuses the prompt from the duplicate-number check, -3 reports emoji in the
				// input, and any unlisted value shows prompt18.
				switch (ret) {
				case -1:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String prompt = getResources().getString(
									R.string.phone_reg_prompt10);
							showPrompt("" + prompt);
						}
					});
					break;

				case 0:
					// 注册成功，提示后跳转到登录界面
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String prompt = getResources().getString(
									R.string.phone_reg_prompt25);
							// The success dialog moves to the login screen and closes this one
							// only after the user presses its button.
							MyPromptDialog mDialog = new MyPromptDialog(
									PhoneRegActivity.this, prompt, false);
							mDialog.setMyPromptDialogListener(new MyPromptDialog.MyPromptDialogListener() {
								@Override
								public void onClickBt() {
									Intent intent = new Intent(
											PhoneRegActivity.this,
											LoginViewAcitivity.class);
									startActivity(intent);
									finish();// 关闭此窗口
								}
							});
						}
					});
					break;

				case -3:
					//不能注册表情
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showPrompt("不能输入表情符号哦 亲");
						}
					});
					break;
				default:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String prompt1 = getResources().getString(
									R.string.phone_reg_prompt18);
							showPrompt("" + prompt1);
						}
					});
					break;
				}
			}
		}).start();
	}

	// 验证码倒计时
	public void getAgainCodeTime() {
		// The true argument makes the timer thread a daemon, so it does not keep the process
		// alive.
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			// s is decremented before each post, so the ticks at 1 s through 60 s show 59 down to
			// 0. At 61 s s becomes -1, which restores the button and cancels the timer.
			int s = 60;

			public void run() {
				s--;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (s >= 0) {
							String prompt = getString(R.string.phone_reg_prompt26);
							yanzhengma_time.setText(String.format(prompt, s + ""));
						} else {
							huoque_yanzhengma_bt.setVisibility(View.VISIBLE);
							yanzhengma_time.setVisibility(View.GONE);
							String prompt = getString(R.string.phone_reg_prompt3);
							yanzhengma_time.setText(prompt);
							timer.cancel();
						}
					}
				});
			}
		};
		// The first tick waits one second, then the task repeats every second.
		timer.schedule(task, 1000, 1000);
	}

	// 输入验证
	public boolean Validateinput() {
		// Checks run in order and stop at the first failure, so only one prompt appears. Rules:
		// the number must be exactly 11 characters, the code exactly 6, the password at least 6
		// and equal to the confirmation, and a sex must be chosen. For example, password "12345"
		// fails with prompt23.
		boolean ret = false;
		// if表达式检测 手机号码是否为空
		if (shoujihaoma.getText().toString().equals("")) {
			String prompt = getString(R.string.phone_reg_prompt19);
			showPrompt(prompt);
		} else if (shoujihaoma.getText().toString().length() != 11) {
			// 检测手机号码的格式
			String prompt = getString(R.string.phone_reg_prompt7);
			showPrompt(prompt);
		}

		// 获取验证码
		else if (yanzhengma.getText().toString().equals("")
				|| yanzhengma.getText().toString().length() != 6) {
			String prompt = getString(R.string.phone_reg_prompt21);
			showPrompt(prompt);
			// 密码
		} else if (mima.getText().toString().equals("")) {
			String prompt = getString(R.string.phone_reg_prompt22);
			showPrompt(prompt);

		} else if (mima.getText().toString().length() < 6) {
			String prompt = getString(R.string.phone_reg_prompt23);
			showPrompt(prompt);

		} else if (!mima.getText().toString()
				.equals(mima1.getText().toString())) {
			String prompt = getString(R.string.phone_reg_prompt24);
			showPrompt(prompt);
		} else if (getEditTextString(p_reg_sex).equals("")) {
			showPrompt("请选择性别");
		}
		else {
			ret = true;
		}
		return ret;
	}

	// 显示提示
	public void showPrompt(String Prompt) {
		// Every prompt on this screen goes through the base overload with true.
		super.showPrompt(Prompt, true);
	}

	//选择性别
	public void showChooseSex(){
		// Button 1 sets "男" and sex 1; button 2 sets "女" and sex 2. sex stays 0 until a choice is
		// made, but validation checks the field text, not this value.
		MyTwoMenuDialog mDialog = new MyTwoMenuDialog(this,"男","女",true);
		mDialog.setMyTwoMenuDialogListener(new MyTwoMenuDialog.MyTwoMenuDialogListener() {
			@Override
			public void onClickBt2() {
				p_reg_sex.setText("女");
				sex = 2;
			}

			@Override
			public void onClickBt1() {
				p_reg_sex.setText("男");
				sex = 1;
			}
		});
	}
}
