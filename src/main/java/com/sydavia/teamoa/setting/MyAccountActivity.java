/*
 * Account settings screen. It opens the phone-number and password screens with request code 1 and
 * handles logout. The exit button posts "logout" with the login echo token. Only a reply whose
 * result is 0 leads to LogoutImp; any other result shows a toast and leaves the session as it is.
 * The cancel button and the back key return result code 1 and close the screen with the left/right
 * transition.
 */
package com.sydavia.teamoa.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

import org.json.JSONObject;

public class MyAccountActivity extends Activity implements OnClickListener {
	
	public void LogoutImp() {
		// This is reached only from the success branch of Logout's response handler.
		ShadingApp.Instance.Logout(null, false);
	}
	
	public void Logout() {
		JSONObject _js = new JSONObject();
		try {
			// If building the JSON fails, the exception is discarded and nothing is posted.
			_js.put("EchoToken", UserInfo.LoginEchoToken());
			String _post = _js.toString();
			
			HttpPostUtil.Instance.Invoke("logout", _post,
					new IDispatcher(ShadingApp.Dispatcher) {
						@Override
						public void OnAction(Object _arg) {
							// _arg is the raw response string; CheckHttpResult parses it into a
							// result code and a message.
							DataHelper.HttpPostError _error = DataHelper.CheckHttpResult((String) _arg);
							if (_error.result == 0) {
								LogoutImp();
							} else {
								Toast.makeText(getApplicationContext(), 
										"无法退出登录",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (Exception _ex) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_myaccount);

		AppHeaderView _header = (AppHeaderView) this.findViewById(R.id.Header);
		_header.setOnButtonClickEvent(this);

		// The header buttons are wired by AppHeaderView; these three body buttons need their own
		// listeners.
		this.findViewById(R.id.BtnModifyAccount).setOnClickListener(this);
		this.findViewById(R.id.BtnExit).setOnClickListener(this);
		this.findViewById(R.id.BtnModifyPwd).setOnClickListener(this);
		
		ShadingApp.setDefaultFont(this);
	}

	protected void onResume() {
		ShadingApp.Instance.mMainAvitity = this;

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BtnCancel) {
			OnBack();
		} else if (v.getId() == R.id.BtnModifyAccount) {
			Intent intent = new Intent();
			intent.putExtra("name", "AlexSample");
			intent.setClass(this, ModifyTelNoActivity.class);
			// This class does not override onActivityResult, so the child screens' results are not
			// read here.
			startActivityForResult(intent, 1);
			// The opening animations mirror those in OnBack, so child screens enter from the right
			// and later leave to the right.
			this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		} else if (v.getId() == R.id.BtnExit) {
			Logout();
		} else if (v.getId() == R.id.BtnModifyPwd) {
			Intent intent = new Intent();
			intent.putExtra("name", "AlexSample");
			intent.setClass(this, ModifyPwdActivity.class);
			startActivityForResult(intent, 1);
			this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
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
		MyAccountActivity.this.setResult(1, _intent);
		this.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

}
