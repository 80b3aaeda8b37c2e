/*
 * Collects a phone number, a verification code and a password entered twice, and checks the number
 * and code with the server before registration moves on. Tapping the code label requests a code
 * through newVerifyCode and starts a background thread that counts down 60 seconds. That thread
 * refreshes the label through mInvoker and restores it at zero. Submit runs checkInput, which
 * copies the inputs into mTelNo, mPassword, mPassword2 and mVerifyCode, and then posts
 * verifyTelNo. On success those values go into RegisteHelper.Instance and
 * FragmentCreateAccountFillInfo is opened. Pausing or detaching stops the countdown thread.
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
import com.sydavia.teamoa.data.RegisteHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.util.DispatchInvoker;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

import org.json.JSONObject;

public class FragmentCreateAccount extends FragmentWithAni implements android.view.View.OnClickListener{
	public static int LayoutID = R.layout.fragment_create_account;
    private TextView mAcountInfo,mVerifyInfo,mPass1Info,mPass2Info;
    private View mSubmit,mBack;
    private EditText mAcount,mVerify,mPass1,mPass2;
    private ProgressBar mVerifyProgress;
    /**
     * True while a code request's countdown is running; it is toggled on each label click and
     * cleared by resetVerifyInfo.
     */
    private boolean isGetingCode = false;
    private DispatchInvoker mInvoker = null;
    private String  mTelNo = "",
    		mPassword = "",
    		mPassword2 = "",
    		mVerifyCode = "";
    /**
     * Uptime in milliseconds at which the current countdown started; the seconds left are measured
     * from it.
     */
    private long VerifyCodeCountDownTime = 0;
    /**
     * Countdown worker; its loop keeps running only while this field is non-null and the thread it
     * refers to is not interrupted.
     */
    private Thread mUpdateVerfiyCodeThread = null;
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
    	// A new DispatchInvoker is made each time the view is created; server replies and
    	// countdown updates are passed through it.
    	mInvoker = new DispatchInvoker();
        View _view = inflater.inflate( LayoutID, container, false );
        initView(_view);
        ShadingApp.setDefaultFont(_view);
        return _view;
    }
	@Override
	public void onResume() {
		super.onResume();
		BeginAnimation();	
	}
    
	@Override
	public void onPause(){
		// Interrupting wakes the worker from its sleep, and nulling the field makes its loop
		// condition fail so it exits.
		if(mUpdateVerfiyCodeThread !=null){
			mUpdateVerfiyCodeThread.interrupt();
			mUpdateVerfiyCodeThread = null;
			// The stopped countdown never reaches its reset, so the code button is given back here.
			resetVerifyInfo();
		}
		super.onPause();
	}
	@Override
	public void onDetach(){
		// Stops a countdown still running at detach; when onPause already stopped it, the field is
		// null and nothing happens.
		if(mUpdateVerfiyCodeThread !=null){
			mUpdateVerfiyCodeThread.interrupt();
			mUpdateVerfiyCodeThread = null;
		}
		
		super.onDetach();
	}
    private void initView(View _view){
        ViewGroup viewRoot = (ViewGroup)_view.findViewById(R.id.ContentRoot);
		AddChildControl(viewRoot);
		
		viewRoot = (ViewGroup)_view.findViewById(R.id.ContentRoot2);
		if(viewRoot!=null){
			AddChildControl(viewRoot);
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
    	// The code label is clickable too; its clicks start a code request in onVerifyInfoClick.
    	mSubmit.setOnClickListener(this);
    	mBack.setOnClickListener(this);
    	mVerifyInfo.setOnClickListener(this);
    }
    private void onSubmitClick(){
    	// Nothing is sent unless checkInput passes, and checkInput also refreshes the fields that
    	// the request and its reply handler read.
    	if( checkInput()){
    		try {
				JSONObject _params = new JSONObject();
				_params.put("TelNo", mTelNo);
				_params.put("VerifyCode", mVerifyCode);
				HttpPostUtil.Instance.Invoke("verifyTelNo", _params.toString(),
	   				 new IDispatcher(mInvoker){
	   					 @Override
	   					 public void OnAction(Object _arg){
	   						OnVerifyTelNoResult((String)_arg);
	   					 }
	   				 });
			} catch (Exception _ex) {

				_ex.printStackTrace();
			}
    		
    	}
    	
    }
    private boolean OnVerifyTelNoResult(String _arg){
    	boolean success = false;
    	try {
			// The reply is parsed directly here. A result of 0 accepts the number and code, and
			// any other result shows the server's msg. Unparsable replies are only logged, and the
			// method returns false.
			JSONObject _result = new JSONObject(_arg);
    		int code = _result.getInt("result");
    		if( code==0){
				// The values stored are those checkInput captured at submit time, not the current
				// text of the inputs.
				RegisteHelper.Instance.TelNo = mTelNo;
    			RegisteHelper.Instance.Password = mPassword;
    			RegisteHelper.Instance.VerifyCode = mVerifyCode;
    			StartActivity _sa = (StartActivity)getActivity();
    			_sa.EnterPage(false,"下一步", FragmentCreateAccountFillInfo.LayoutID, FragmentCreateAccountFillInfo.class);
    			success = true;
    		}else{
    			Toast.makeText(getActivity(), _result.getString("msg"), Toast.LENGTH_SHORT).show();
    		}

		} catch (Exception _ex) {
			_ex.printStackTrace();
		}
    	return success;
    }
    private void onBackClick(){
    	getFragmentManager().popBackStack();	
    }
    
    private void updateVerifyCountdownCode(){
    	// Polls every 500 ms. Example: 12.3 s after the click, the elapsed time truncates to 12 s
    	// and the label shows 48. Once 60 s have passed the count reaches 0, and the loop falls
    	// through to resetVerifyInfo and breaks.
    	while(mUpdateVerfiyCodeThread!=null && !mUpdateVerfiyCodeThread.isInterrupted()){
			try {
				Thread.sleep(500);
				final int _secod = 60 - (int)((SystemClock.uptimeMillis() - VerifyCodeCountDownTime)/1000);
				
				if(_secod>0){
					// The label update is handed to mInvoker rather than set directly from this
					// worker thread.
					mInvoker.Invoke(new IDispatcher(){
						@Override
						public void OnAction()
						{
							try {
			    	        	mVerifyInfo.setText(String.format(getResources().getString(R.string.register_verifying_info),_secod));
							}catch (Exception _ex) {
								// the fragment may already be detached
							}   							
						}
					});
					continue;
				}
			} catch (Exception _ex) {

				_ex.printStackTrace();
				// After an interrupt the loop condition is checked again, so the loop exits once
				// onPause or onDetach has cleared the field.
				continue;
			}
			mInvoker.Invoke(new IDispatcher(){
				@Override
				public void OnAction()
				{
					resetVerifyInfo();
				}
			});
			break;
    	}
    }
    // The code button is clickable again with its original text, and isGetingCode is cleared, so
    // the next click starts a new countdown.
    private void resetVerifyInfo() {
		isGetingCode = false;
		mVerifyProgress.setVisibility(View.GONE);
		mVerifyInfo.setEnabled(true);
		mVerifyInfo.setTextColor(Color.WHITE);
		try {
			mVerifyInfo.setText(getResources().getString(R.string.register_verify_info));
		}catch (Exception _ex) {
			// the fragment may already be detached
		}
	}
    private void onVerifyInfoClick(){
    	String _TelNo = mAcount.getText().toString();
		if(_TelNo.length() !=11 && !DataHelper.isPhone(_TelNo)){
			Toast.makeText(getActivity().getApplicationContext(),"请输入有效的手机号码", Toast.LENGTH_SHORT).show(); 
			return;
		}
		
    	try {
			JSONObject _params = new JSONObject();
			_params.put("TelNo", _TelNo);
			_params.put("Usage", "registe");
			HttpPostUtil.Instance.Invoke("newVerifyCode", _params.toString(),
   				 new IDispatcher(mInvoker){
   					 @Override
   					 public void OnAction(Object _arg)
   					 {
   						DataHelper.HttpPostError _error = DataHelper.CheckHttpResult((String)_arg);
   						if(_error.result!=0){
   							Toast.makeText(getActivity(), _error.msg, Toast.LENGTH_SHORT).show();
   						}else{
   							Toast.makeText(getActivity(), _error.msg, Toast.LENGTH_SHORT).show();
   						}
   					 }
   				 });
		} catch (Exception _ex) {

			_ex.printStackTrace();
		}
    	// The countdown starts right after the post is issued, without waiting for the reply, and
    	// also when building the request threw.
    	isGetingCode = !isGetingCode;
    	if(isGetingCode){
    		mVerifyProgress.setVisibility(View.VISIBLE);
        	mVerifyInfo.setText(String.format(getResources().getString(R.string.register_verifying_info),60));
        	mVerifyInfo.setTextColor(getResources().getColor(R.color.浅灰色字体));	
        	mVerifyInfo.setEnabled(false);
        	//开倒计时
        	VerifyCodeCountDownTime = SystemClock.uptimeMillis();
        	// The worker clears mUpdateVerfiyCodeThread itself when its loop ends, so a finished
        	// countdown leaves no stale reference behind.
        	mUpdateVerfiyCodeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					updateVerifyCountdownCode();
					mUpdateVerfiyCodeThread = null;
				}			
			});
        	mUpdateVerfiyCodeThread.start();
    	}
    }
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.BtnCommit:
			onSubmitClick();
			break;
		case R.id.register_verify_info:
			onVerifyInfoClick();
			break;
		case R.id.BtnCancel:
			onBackClick();
			break;
			default:
				break;
		}
	}
	
	/**
	 * Checks run in order, and the first failure shows its own toast. The phone number is accepted
	 * when it has 11 characters or DataHelper.isPhone passes. The password needs at least six
	 * characters, the confirmation must be non-empty and equal to it, and the code must be exactly
	 * six characters. Example: the password 12345 stops at the length check even if the code is
	 * valid.
	 */
	boolean checkInput(){
		boolean success = false;
		mTelNo = mAcount.getText().toString();
		mPassword = mPass1.getText().toString();
		mPassword2 = mPass2.getText().toString();
		mVerifyCode = mVerify.getText().toString();
		if(mTelNo.length() ==11 || DataHelper.isPhone(mTelNo)){
			if(mPassword.length()!=0){
				if(mPassword.length()>=6){
					if(mPassword2.length()!=0){
						if(mPassword2.equals(mPassword)){
							if(mVerifyCode.length()==6){
								success = true;
							}else{
								Toast.makeText(getActivity().getApplicationContext(),"请输入有效的验证码", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getActivity().getApplicationContext(),"两次输入密码不一致", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getActivity().getApplicationContext(),"请确认密码", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity().getApplicationContext(),"密码至少六位", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity().getApplicationContext(),"请输入密码", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity().getApplicationContext(),"请输入有效的手机号码", Toast.LENGTH_SHORT).show();
		}
		return success;
	}
}
