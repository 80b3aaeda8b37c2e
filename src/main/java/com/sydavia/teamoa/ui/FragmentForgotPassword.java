/*
 * Password reset screen: phone number, SMS verification code and a new password entered twice.
 * Tapping register_verify_info requests a code with Usage "reset". It also starts a background
 * thread that counts 60 seconds down on that button, which stays disabled meanwhile, and posts
 * every UI change through mInvoker. Submit runs checkInput, posts "resetpwd" with the encrypted
 * password and the code, and on success enters FragmentLogin. The countdown thread is interrupted
 * in onPause, which also restores the button, and in onDetach.
 */
package com.sydavia.teamoa.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.util.DispatchInvoker;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

import org.json.JSONObject;

public class FragmentForgotPassword extends FragmentWithAni implements View.OnClickListener {
	public static int LayoutID = R.layout.fragment_forgot_password;
	
	private TextView mAcountInfo = null;
	private TextView mVerifyInfo = null;
	private TextView mPass1Info = null;
	private TextView mPass2Info = null;
	
	private View mSubmit = null;
	private View mBack = null;
	
	private EditText mAcount = null;
	private EditText mVerify = null;
	private EditText mPass1 = null;
	private EditText mPass2 = null;
	
	private ProgressBar mVerifyProgress = null;
	
	/**
	 * True from a code request until the countdown resets; each verify click flips it.
	 */
	private boolean isGetingCode = false;
	
	/**
	 * Created in onCreateView. It carries the countdown's text updates and the code request's
	 * response.
	 */
	private DispatchInvoker mInvoker = null;
	
	private long VerifyCodeCountDownTime = 0; // uptime in milliseconds when the countdown started
	/**
	 * Also serves as the countdown loop's stop flag: the loop runs only while this is non-null,
	 * and it is cleared by onPause, onDetach and the thread's own run method.
	 */
	private Thread mUpdateVerfiyCodeThread = null;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInvoker = new DispatchInvoker();
		View _view = inflater.inflate(LayoutID, container,false);
		initView(_view);
		ShadingApp.setDefaultFont(_view);
		return _view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.BeginAnimation();
	}
	
	@Override
	public void onPause() {
		if( mUpdateVerfiyCodeThread != null){
			mUpdateVerfiyCodeThread.interrupt();
			mUpdateVerfiyCodeThread = null;
			// The stopped countdown never reaches its reset, so the code button is given back here.
			resetVerifyInfo();
		}
		super.onPause();
	}
	
	@Override
	public void onDetach() {
		// Interrupts without calling resetVerifyInfo, because the views are being released.
		if( mUpdateVerfiyCodeThread != null){
			mUpdateVerfiyCodeThread.interrupt();
			mUpdateVerfiyCodeThread = null;
		}
		super.onDetach();
	}

	private void initView(View _view) {
		ViewGroup ContentRoot = (ViewGroup) _view.findViewById(R.id.ContentRoot);
		AddChildControl(ContentRoot);

		ViewGroup ContentRoot2 = (ViewGroup) _view.findViewById(R.id.ContentRoot2);
		if (ContentRoot2 != null) {
			this.AddChildControl(ContentRoot2);
		}

		mAcountInfo = (TextView)_view.findViewById(R.id.register_account_info);
		mVerifyInfo = (TextView)_view.findViewById(R.id.register_verify_info);
		mPass1Info = (TextView)_view.findViewById(R.id.register_pass1_info);
		mPass2Info = (TextView)_view.findViewById(R.id.register_pass2_info);
		
		mSubmit = _view.findViewById(R.id.BtnCommit);
		mBack = _view.findViewById(R.id.BtnCancel);
		
		
		mAcount = (EditText)_view.findViewById(R.id.register_account);
		mVerify = (EditText)_view.findViewById(R.id.register_verify);
		mPass1 = (EditText)_view.findViewById(R.id.register_pass1);
		mPass2 = (EditText)_view.findViewById(R.id.register_pass2);
		mVerifyProgress = (ProgressBar)_view.findViewById(R.id.register_verify_progress);
		
		// The code button shares this onClick with submit and back.
		mSubmit.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mVerifyInfo.setOnClickListener(this);
		
	}
	
	/**
	 * Does nothing unless checkInput passes. Password and NewPassword both carry the same
	 * encrypted value of the first password field.
	 */
	private void onSubmitClick(){
		if(checkInput()){
			ShadingApp.Instance.showWaitingDlg();
			try {
				
				String _TelNo = mAcount.getText().toString();
				String _Password = mPass1.getText().toString();
				String _VerifyCode = mVerify.getText().toString();
				
				JSONObject _params = new JSONObject();
				_params.put("TelNo", _TelNo);
				_params.put("Password", DataHelper.EncryptPwd(_Password));
				_params.put("NewPassword", DataHelper.EncryptPwd(_Password));
				_params.put("Code", _VerifyCode);
				
				_params.put("appver", ShadingApp.Instance.GetFullVersion());
				_params.put("devicetoken", ShadingApp.Instance.DeviceToken());

				HttpPostUtil.Instance.Invoke("resetpwd", _params.toString(), 
						new IDispatcher(ShadingApp.Dispatcher){
							@Override
							public void OnAction(Object _arg) {
								ShadingApp.Instance.hideWaitingDlg();
								
								String _result = (String)_arg;
								DataHelper.HttpPostError _error = DataHelper.CheckHttpResult( _result );
								if( _error.result != 0){
									Toast.makeText( FragmentForgotPassword.this.getActivity(), _error.msg, Toast.LENGTH_SHORT).show();
								}else{
									// On success the login page is entered; the host must be a
									// StartActivity for this cast.
									StartActivity _sa = (StartActivity)getActivity();
									_sa.EnterPage(false, "下一步",  FragmentLogin.LayoutID, FragmentLogin.class);									
								}
							}
						});
				
			} catch (Exception _ex) {
				_ex.printStackTrace();
				ShadingApp.Instance.hideWaitingDlg();
			}
		}
	}
	
	private void onBackClick(){
		this.getFragmentManager().popBackStack();
	}
	
	// Runs on the countdown thread: shows the seconds left of the 60 second wait, then re-enables the button
	private void updateVerifyCountdownCode(){
		while( mUpdateVerfiyCodeThread != null && !mUpdateVerfiyCodeThread.isInterrupted()){
			try {
				// Wakes twice a second, so the shown number lags the real time by at most about
				// half a second.
				Thread.sleep(500);
				// Whole seconds left of 60, from the uptime stored at the click. Example: start at
				// 10,000 ms and now 25,600 ms gives 60 - 15,600/1000 = 60 - 15 = 45. Integer
				// division keeps 60 on screen for the first second, and the value reaches 0 once
				// 60,000 ms have passed.
				final int _secod = 60 - (int)((SystemClock.uptimeMillis() - VerifyCodeCountDownTime) / 1000);
				if( _secod > 0)
					mInvoker.Invoke( new IDispatcher() {
						@Override
						public void OnAction() {
							try {
								mVerifyInfo.setText(String.format(getResources().getString(R.string.register_verifying_info),_secod));
							}catch (Exception _ex) {
								// the fragment may already be detached
							}
						}
					});
				else{
					mInvoker.Invoke( new IDispatcher() {
						@Override
						public void OnAction() {
							resetVerifyInfo();
						}
					});
					// Leaves the loop once the reset has been handed to mInvoker.
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// The code button is clickable again with its original text, and isGetingCode is cleared, so
	// the next click starts a new countdown.
	private void resetVerifyInfo() {
		isGetingCode = false;
		// Touches views directly, so it is called on the UI thread: from onPause, or through
		// mInvoker.
		mVerifyProgress.setVisibility(View.GONE);
		mVerifyInfo.setTextColor(Color.WHITE);
		mVerifyInfo.setEnabled(true);
		try {
			mVerifyInfo.setText(getResources().getString(R.string.register_verify_info));
		}catch (Exception _ex) {
			// the fragment may already be detached
		}
	}
	
	private void onVerifyInfoClick(){
		String _TelNo = mAcount.getText().toString();
		// Rejects the number only when it is not 11 characters long and isPhone also fails. So
		// "1234" is refused unless isPhone accepts it, and any 11-character text passes.
		if(_TelNo.length() != 11 && !DataHelper.isPhone(_TelNo)){
			Toast.makeText( this.getActivity().getApplicationContext(), "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
		}else{
			try {
				JSONObject _params = new JSONObject();
				_params.put("TelNo", _TelNo);
				_params.put("Usage", "reset");
				// The request is sent first; its response only shows a toast. The countdown below
				// starts whether or not the send succeeds.
				HttpPostUtil.Instance.Invoke("newVerifyCode", _params.toString(), 
						new IDispatcher(mInvoker){
							@Override
							public void OnAction(Object _arg) {
								String _result = (String)_arg;
								DataHelper.HttpPostError _error = DataHelper.CheckHttpResult( _result );
								if( _error.result != 0){
									Toast.makeText( FragmentForgotPassword.this.getActivity(), _error.msg, Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText( FragmentForgotPassword.this.getActivity(), "验证码已经发送", Toast.LENGTH_SHORT).show();
								}
							}
						});
				
			} catch (Exception _ex) {
				_ex.printStackTrace();
			}
			
			// Starting from false, this starts the countdown. Starting from true, it only flips
			// the flag back to false and starts no thread.
			isGetingCode = !isGetingCode;
			if(isGetingCode){
				mVerifyProgress.setVisibility(View.VISIBLE);
				mVerifyInfo.setText(String.format(getResources().getString(R.string.register_verifying_info),60));
				mVerifyInfo.setEnabled(false);
				mVerifyInfo.setTextColor(getResources().getColor(R.color.浅灰色字体));
				// Stored before the thread starts, so the thread's first calculation measures from
				// this click.
				VerifyCodeCountDownTime = SystemClock.uptimeMillis();
				mUpdateVerfiyCodeThread = new Thread(new Runnable() {
					@Override
					public void run() {
						updateVerifyCountdownCode();
						// Runs after the loop ends so a finished countdown no longer counts as
						// running.
						mUpdateVerfiyCodeThread = null;
					}
				});
				mUpdateVerfiyCodeThread.start();
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.BtnCancel:
			this.onBackClick();
			break;
		case R.id.BtnCommit:
			this.onSubmitClick();
			break;
		case R.id.register_verify_info:
			this.onVerifyInfoClick();
			break;
		}		
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows its toast. The phone must be
	 * 11 characters or pass isPhone, the password at least 6 characters and equal to the
	 * confirmation, and the code exactly 6 characters. For example, "12345" as password fails at
	 * the length check.
	 */
	boolean checkInput() {
		String _TelNo = mAcount.getText().toString();
		String _Password = mPass1.getText().toString();
		String _Password2 = mPass2.getText().toString();
		String _VerifyCode = mVerify.getText().toString();

		boolean bRet = false;
		if(!(_TelNo.length() == 11 || DataHelper.isPhone(_TelNo))){
			Toast.makeText( this.getActivity().getApplicationContext(), "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
		}else if(_Password.length() == 0 ){
			Toast.makeText( this.getActivity().getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		}else if(_Password.length() < 6) {
			Toast.makeText( this.getActivity().getApplicationContext(), "密码至少六位", Toast.LENGTH_SHORT).show();
		}else if( _Password2.length() == 0 ){
			Toast.makeText( this.getActivity().getApplicationContext(), "请确认密码", Toast.LENGTH_SHORT).show();
		}else if(!_Password2.equals(_Password)){
			Toast.makeText( this.getActivity().getApplicationContext(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		}else if( _VerifyCode.length() != 6){
			Toast.makeText( this.getActivity().getApplicationContext(), "请输入有效的验证码", Toast.LENGTH_SHORT).show();
		}else{
			bRet = true;
		}
		return bRet;

	}

}
