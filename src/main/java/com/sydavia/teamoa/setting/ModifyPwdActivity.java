/*
 * Lets the user change the account password. onClick checks the old password, the new one and its
 * confirmation in that order, stopping at the first failure with a toast. Only then does Modify
 * post "changepwd" with the current user's phone number, both passwords passed through
 * DataHelper.EncryptPwd, the app version and the device token. The reply is handled through
 * ShadingApp.Dispatcher: on success the echo token is replaced, the login cache is saved and the
 * screen closes; otherwise the server's message is shown.
 */
package com.sydavia.teamoa.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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

public class ModifyPwdActivity extends Activity implements OnClickListener {
	TextView tvOldPwd = null;
	TextView tvNewPwd = null;
	TextView tvNewPwd2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_mod_pwd);

		AppHeaderView _header = (AppHeaderView) this.findViewById(R.id.Header);
		_header.setOnButtonClickEvent(this);

		tvOldPwd = (TextView) findViewById(R.id.TextOldPwd);
		tvNewPwd = (TextView) findViewById(R.id.TextNewPwd);
		tvNewPwd2 = (TextView) findViewById(R.id.TextPwdConfirm);

		ShadingApp.setDefaultFont(this);
	}

	protected void onResume() {
		ShadingApp.Instance.mMainAvitity = this;

		super.onResume();
	}

	public void AfterModify() {
		
		// This is called only from the success branch, after ChangeEchoToken. It caches the
		// current user and then closes the screen.
		UserInfo.SaveLoginCache(TeamInfo.Instance.GetCurrentUser());
		
		OnBack();
	}

	public void Modify() {
		JSONObject _js = new JSONObject();
		// Any exception while building or posting the request is discarded, so no request goes out
		// and no message appears.
		try {
			String _oldPwd = tvOldPwd.getText().toString();
			String _newPwd = tvNewPwd.getText().toString();
			_js.put("TelNo", TeamInfo.Instance.GetCurrentUser().TelNo);
			_js.put("Password", DataHelper.EncryptPwd(_oldPwd));
			_js.put("NewPassword", DataHelper.EncryptPwd(_newPwd));
			_js.put("appver", ShadingApp.Instance.GetFullVersion());
			_js.put("devicetoken", ShadingApp.Instance.DeviceToken());
			
			String _post = _js.toString();

			HttpPostUtil.Instance.Invoke("changepwd", _post,
					new IDispatcher(ShadingApp.Dispatcher) {
						@Override
						public void OnAction(Object _arg) {
							// The response arrives as the raw string _arg. CheckHttpResult parses
							// it: a result of 0 means success, and any other value shows the
							// returned msg.
							DataHelper.HttpPostError _error = DataHelper.CheckHttpResult((String) _arg);
							if ( _error.result == 0) {
					
								UserInfo.ChangeEchoToken(_error.EchoToken);
								AfterModify();

								// The toast uses the application context, so it can still be shown
								// after AfterModify has finished the activity.
								Toast.makeText(getApplicationContext(), "修改密码成功",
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
		} 
		
		// Each check returns as soon as it fails, so only one toast appears per tap. For example,
		// an empty old password is reported even when both new fields are also empty.
		if (v.getId() == R.id.BtnCommit) {			
			String _oldPwd = tvOldPwd.getText().toString();
			if (_oldPwd.length() == 0) {
				Toast.makeText(this.getApplicationContext(), 
						"请输入密码", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			String _newPwd = tvNewPwd.getText().toString();
			if (_newPwd.length() == 0) {
				Toast.makeText(this.getApplicationContext(), 
						"请设置新密码", Toast.LENGTH_SHORT).show();
				return ;
			}

			String _newPwd2 = tvNewPwd2.getText().toString();
			if (_newPwd2.length() == 0 ) {
				Toast.makeText(this.getApplicationContext(), 
						"请确认新密码", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			// The comparison is exact and case-sensitive. For example, "abc1" and "Abc1" are both
			// non-empty, reach this check and are rejected.
			if (!_newPwd2.equals(_newPwd)) {
				Toast.makeText(this.getApplicationContext(), 
						"两次输入不一致", Toast.LENGTH_SHORT).show();
				return ;
			}	
			
			Modify();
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
		_intent.putExtra("WHERE", "Invite");
		ModifyPwdActivity.this.setResult(1, _intent);
		this.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

}
