/*
 * Changes the account's phone number in two steps. Tapping the verify label posts "newVerifyCode"
 * with the typed number, usage "change" and the login echo token, and starts a 60-second countdown
 * on a worker thread. The commit button then checks the number and a six-character code and posts
 * "changeAccount". The worker thread and the UI share mUpdateVerfiyCodeThread and
 * VerifyCodeCountDownTime; label updates go through ShadingApp.Dispatcher, and onPause stops the
 * countdown and restores the label. On success, any new echo token is stored, the number is saved
 * on the current user and cached, and the screen closes with WHERE set to "ChangeTelNo".
 */
package com.sydavia.teamoa.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

import org.json.JSONObject;

public class ModifyTelNoActivity extends Activity implements OnClickListener {
	TextView TextTelNo = null;
	TextView mVerifyInfoTips = null;
	TextView mVerifyCode = null;
	
	/**
	 * This is true while a countdown is running. onVerifyInfoClick flips it and resetVerifyTips
	 * clears it.
	 */
	private boolean isGetingCode = false;
	private ProgressBar mVerifyProgress = null;
	/**
	 * This holds the uptime in milliseconds at the moment the code was requested. The countdown
	 * measures from it, so changes to the wall clock do not affect it.
	 */
	private long VerifyCodeCountDownTime = 0;
	/**
	 * This is non-null only while the countdown runs. The loop keeps going only while this field
	 * is set and the thread is not interrupted.
	 */
	private Thread mUpdateVerfiyCodeThread = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_mod_telno);

		AppHeaderView _header = (AppHeaderView) this.findViewById(R.id.Header);
		_header.setOnButtonClickEvent(this);

		TextTelNo = (TextView) findViewById(R.id.TextTelNo);
		mVerifyInfoTips = (TextView) findViewById(R.id.register_verify_info);
		mVerifyCode = (TextView) findViewById(R.id.TextVerifyCode);
		mVerifyProgress = (ProgressBar) findViewById(R.id.register_verify_progress);
		
		// The info label itself acts as the request-code button; onClick routes it to
		// onVerifyInfoClick.
		findViewById(R.id.register_verify_info).setOnClickListener(this);

		ShadingApp.setDefaultFont(this);
	}

	protected void onResume() {
		ShadingApp.Instance.mMainAvitity = this;

		super.onResume();
	}
	
	@Override
	public void onPause() {
		if ( this.mUpdateVerfiyCodeThread != null) {
			// An interrupted sleep throws, and that clears the thread's interrupted flag. The loop
			// therefore stops because the field is set to null on the next line, not because of
			// the flag.
			this.mUpdateVerfiyCodeThread.interrupt();
			this.mUpdateVerfiyCodeThread = null;
			resetVerifyTips();
		}
		
		super.onPause();
	}
	
	// Runs on the countdown thread; updates the label every half second until 60 seconds have passed.
	private void updateVerifyCountdownCode() {
		while (this.mUpdateVerfiyCodeThread != null &&
				!this.mUpdateVerfiyCodeThread.isInterrupted()) {
			try {
				Thread.sleep(500);
				// The remaining seconds are recomputed from uptime on each pass. For example, at
				// 12,300 ms elapsed, 12300/1000 = 12, so the label shows 48; once 60 s have
				// elapsed the value is 0 or less and the label is reset.
				int _secod = 60 - (int) ((SystemClock.uptimeMillis() -
								this.VerifyCodeCountDownTime) / 1000);
				if (_secod > 0) {
					// View changes are posted through the dispatcher instead of being made on this
					// worker thread.
					ShadingApp.Dispatcher.Invoke(new IDispatcher() {
						public void OnAction() {
							mVerifyInfoTips.setText(String.format(
									getResources().getString(R.string.register_verifying_info),
									_secod));
						}
					});
				} else {
					ShadingApp.Dispatcher.Invoke(new IDispatcher() {
						public void OnAction() {
							resetVerifyTips();
						}
					});
					break;
				}
			} catch (Exception _ex) {
				_ex.printStackTrace();
			}			
		}
	}

	// The code label becomes clickable again with its original text, and the progress bar hides.
	private void resetVerifyTips() {
		mVerifyProgress.setVisibility(View.GONE);
		isGetingCode = false;
		mVerifyInfoTips.setEnabled(true);
		mVerifyInfoTips.setText(getResources().getString(R.string.register_verify_info));
	}
	
	private void onVerifyInfoClick() {
		String _TelNo = TextTelNo.getText().toString();
		// Either an exact length of 11 or acceptance by DataHelper.isPhone is enough. Any
		// 11-character string passes without isPhone being called.
		if ((_TelNo.length() == 11) || DataHelper.isPhone(_TelNo)) {
			try {
				JSONObject _params = new JSONObject();
				_params.put("TelNo", _TelNo);
				_params.put("Usage", "change");			
				_params.put("EchoToken", UserInfo.LoginEchoToken());

				HttpPostUtil.Instance.Invoke("newVerifyCode",
						_params.toString(),
						new IDispatcher(ShadingApp.Dispatcher) {
							@Override
							public void OnAction(Object _arg) {
								DataHelper.HttpPostError _error = DataHelper
										.CheckHttpResult((String) _arg);
								if (_error.result != 0) {
									Toast.makeText(getApplicationContext(),
											_error.msg, Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(getApplicationContext(),
											"验证码已经发送", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
			} catch (Exception _ex) {
				_ex.printStackTrace();
			}
			
			// While the countdown runs, the label is disabled and resetVerifyTips clears the flag
			// afterwards. An accepted tap therefore normally flips the flag from false to true and
			// starts a new countdown.
			this.isGetingCode = !this.isGetingCode;
			if (this.isGetingCode) {
				this.mVerifyProgress.setVisibility(View.VISIBLE);
				this.mVerifyInfoTips.setText(String.format(
						getResources().getString(R.string.register_verifying_info),
						60));
				this.mVerifyInfoTips.setEnabled(false);
				// The start time is taken as the label shows 60. The first update, 500 ms later,
				// computes 60 - 0 = 60, so the number does not jump.
				this.VerifyCodeCountDownTime = SystemClock.uptimeMillis();
				this.mUpdateVerfiyCodeThread = new Thread(new Runnable() {
					public void run() {
						updateVerifyCountdownCode();
						// When the loop ends by timing out, the thread clears the field itself, so
						// onPause will not reset the label a second time.
						mUpdateVerfiyCodeThread = null;
					}
				});
				this.mUpdateVerfiyCodeThread.start();
			}
		} else {
			Toast.makeText(this.getApplicationContext(), 
					"请输入有效的手机号码", Toast.LENGTH_SHORT).show();	
		}
	}

	public void AfterModify() {
		// The new number is read again from the text field rather than taken from the request.
		TeamInfo.Instance.GetCurrentUser().TelNo = TextTelNo.getText().toString();
		UserInfo.SaveLoginCache(TeamInfo.Instance.GetCurrentUser());
		
		OnBack();
	}

	public void Modify() {
		JSONObject _js = new JSONObject();
		try {
			String _telNo = TextTelNo.getText().toString();
			String _Code = mVerifyCode.getText().toString();
			TeamInfo.Instance.GetCurrentUser();
			
			_js.put("NewTelNo", _telNo);
			_js.put("Code", _Code);
			_js.put("EchoToken", UserInfo.LoginEchoToken());
			_js.put("appver", ShadingApp.Instance.GetFullVersion());
			_js.put("devicetoken", ShadingApp.Instance.DeviceToken());
			String _post = _js.toString();
			HttpPostUtil.Instance.Invoke("changeAccount", _post,
					new IDispatcher(ShadingApp.Dispatcher) {
						@Override
						public void OnAction(Object _arg) {
							DataHelper.HttpPostError _error = DataHelper.CheckHttpResult((String) _arg);
							if ( _error.result == 0 ) {
								// Only a non-empty returned token replaces the stored one;
								// otherwise the current token stays.
								if ( _error.EchoToken != null && _error.EchoToken.length() > 0 ) {
									UserInfo.ChangeEchoToken(_error.EchoToken);
								}
								
								AfterModify();

								Toast.makeText(getApplicationContext(), "修改手机号成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),
										_error.msg, Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (Exception _ex) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BtnCancel) {
			OnBack();
		} else if (v.getId() == R.id.BtnCommit) {
			String _telNo = TextTelNo.getText().toString();
			if (_telNo.length() == 0) {
				Toast.makeText(this.getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if ( !DataHelper.isPhone(_telNo) ) {
				Toast.makeText(this.getApplicationContext(), "请输入有效手机号", Toast.LENGTH_SHORT).show();
			} else {
				String _code = mVerifyCode.getText().toString();
				// Only the length is checked here, so any six characters pass to the server.
				if (_code.length() != 6 ) {
					Toast.makeText(this.getApplicationContext(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
				} else {
					Modify();
				}
			}
		} else if (v.getId() == R.id.register_verify_info) {
			onVerifyInfoClick();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OnBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void OnBack() {
		Intent _intent = new Intent();
		_intent.putExtra("RESULT", true);
		// This screen tags its result with "ChangeTelNo"; the other settings screens use "Invite".
		_intent.putExtra("WHERE", "ChangeTelNo");
		ModifyTelNoActivity.this.setResult(1, _intent);
		this.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

}
