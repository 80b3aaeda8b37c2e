/*
 * Login page: it checks the phone number and password, calls UserInfo.Login, and handles the
 * result in OnLoginResult. A failed login shows the returned message. A user with no team goes
 * back to the start page. A user with a team has the login cache saved, the post-login actions
 * started, and an AsyncTask that polls them until they finish and then opens HomeActivity.
 * mInvoker carries both the login callback and the worker thread's UI updates. The waiting dialog
 * shown in onLoginClick is hidden by whichever of these branches ends the attempt.
 */
package com.sydavia.teamoa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.PostLoginActions;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.util.DispatchInvoker;
import com.sydavia.teamoa.util.IDispatcher;

public class FragmentLogin extends FragmentWithAni implements View.OnClickListener
{
	public static int LayoutID = R.layout.fragment_login;
	private EditText 	mAccount 	= null;
	private EditText 	mPassword 	= null;
	private Button 		mLogin 		= null;
	private Button 		mBack 		= null;
	private TextView	mForgotPass = null;

	/**
	 * Shared by the login callback and by both UI actions that PrepareEnter posts from the worker
	 * thread.
	 */
	DispatchInvoker		mInvoker	= new DispatchInvoker();
	
	private void HideSoftKb()
	{
	    // 隐藏软键盘
	    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
	            Context.INPUT_METHOD_SERVICE);
	    // A window token is only available from a focused view, so nothing is hidden when no view
	    // has focus.
	    if (getActivity().getCurrentFocus() != null)
	    {
	        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
	                .getWindowToken(), 0);
	    }
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View _view = inflater.inflate(LayoutID, container, false);
		initView(_view);
		ShadingApp.setDefaultFont(_view);
		return _view;
	}
	@Override
	public void onResume()
	{
		super.onResume();
		BeginAnimation();
	}
	protected void initView(View _view)
	{
		mAccount = (EditText)_view.findViewById(R.id.login_edittext_name);
		mPassword = (EditText)_view.findViewById(R.id.login_edittext_pass);
		mLogin = (Button)_view.findViewById(R.id.BtnCommit);
		mForgotPass = (TextView)_view.findViewById(R.id.login_forgot);
		mBack = (Button)_view.findViewById(R.id.BtnCancel);

		mLogin.setOnClickListener(this);
		mForgotPass.setOnClickListener(this);
		mBack.setOnClickListener(this);

		ViewGroup contentRoot = (ViewGroup)_view.findViewById(R.id.ContentRoot);
		AddChildControl(contentRoot);

		contentRoot = (ViewGroup)_view.findViewById(R.id.ContentRoot2);
		if(contentRoot!=null)
		{
			AddChildControl(contentRoot);
		}
	}
	/**
	 * The rules are checked in order, and the first one that fails shows its toast and returns
	 * false. For example, a valid phone number with a 5-character password passes the first three
	 * checks and fails on length.
	 */
	private boolean checkInput()
	{
		String _account = mAccount.getText().toString();
		String _pwd = mPassword.getText().toString();
		if(_account.length() == 0)
		{
			Toast.makeText(getActivity().getApplicationContext(), "请输入手机号",Toast.LENGTH_SHORT).show();
		}
		else if(_pwd.length() == 0)
		{
			Toast.makeText(getActivity().getApplicationContext(), "请输入密码",Toast.LENGTH_SHORT).show();
		}
		else if(!DataHelper.isPhone(_account))
		{
			Toast.makeText(getActivity().getApplicationContext(), "输入手机号无效", Toast.LENGTH_SHORT).show();
		}
		else if(_pwd.length() < 6)
		{
			Toast.makeText(getActivity().getApplicationContext(), "无效密码", Toast.LENGTH_SHORT).show();
		}
		else
			return true;
		return false;
	}
	private void onLoginClick()
	{
		if(checkInput())
		{
		    HideSoftKb();
			// Hidden in OnLoginResult when login fails or there is no team, and otherwise in
			// PrepareEnter.
			ShadingApp.Instance.showWaitingDlg();
			// The callback argument is a String message, which is forwarded to OnLoginResult.
			UserInfo.Login(mAccount.getText().toString(), mPassword.getText().toString(), new IDispatcher(mInvoker)
			{
	            @Override
	            public void OnAction(Object _arg)
	            {
	            	OnLoginResult((String)_arg);
	            }				
			});
		}
	}
	
	private void OnLoginResult(String _arg)
	{
		try
		{
			// Success is read from UserInfo state, not from the argument; the argument is only
			// shown as a message when it is non-empty.
			if(!UserInfo.IsLogin())
			{
				if(_arg.length() > 0)
				{
					Toast.makeText(getActivity().getApplicationContext(), _arg, Toast.LENGTH_SHORT).show();
				}
				ShadingApp.Instance.hideWaitingDlg();
			}
			else
			{
				//检测是否已经加入团队
				String _LoginTeamId = UserInfo.LoginTeamId();
				// A null team id and an empty team id both mean the user has not joined a team.
				if(_LoginTeamId == null || _LoginTeamId.length() == 0)
				{
					ShadingApp.Instance.hideWaitingDlg();
					Toast.makeText(getActivity(), "未加入团队", Toast.LENGTH_SHORT).show();
					StartActivity _sa = (StartActivity)getActivity();
					_sa.EnterPage(false, "开始页面", R.layout.fragment_start, FragmentStart.class);
				}
				else
				{
				    // The cache is saved before the post-login actions start, so the session is
				    // kept even if entering the home page fails later.
				    UserInfo.SaveLoginCache();
					BeginEnterHomePage();
				}
			}

		}
		catch (Exception _e)
		{
			// Any exception is printed and swallowed, so it never leaves the callback.
			_e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the AsyncTask worker thread. It checks PostLoginActions every 200 ms and has the main
	 * thread open HomeActivity only when all the post-login actions are done.
	 */
	private void PrepareEnter()
	{
		//等待登录后的操作全部完成
		while(!PostLoginActions.Instance.IsFinish())
		{
			// Each poll waits 200 ms; an interruption is ignored and polling continues.
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
		}
		// A non-null FailedMsg after the actions finish cancels entry to the home page.
		if(PostLoginActions.Instance.FailedMsg != null)
		{
			// A pull the home page needs failed: stay here and show why.
			mInvoker.Invoke(new IDispatcher()
			{
				@Override
				public void OnAction()
				{
					ShadingApp.Instance.hideWaitingDlg();
					Toast.makeText(ShadingApp.Instance, PostLoginActions.Instance.FailedMsg, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		// Home is opened on the main thread, and only while this page still has its activity.
		mInvoker.Invoke(new IDispatcher()
		{
			@Override
			public void OnAction()
			{
				// The fragment may have been detached while polling, so HomeActivity is started
				// only if an activity is still attached.
				if(getActivity() != null)
				{
					Intent intent = new Intent();
					intent.putExtra("From", "Login");
					intent.setClass(getActivity(),HomeActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					// Finishing the start activity means Back from the home page does not return
					// to login.
					getActivity().finish();
				}
				// Hidden whether or not the home page was opened.
				ShadingApp.Instance.hideWaitingDlg();
			}
		});
	}
	
	private boolean BeginEnterHomePage()
	{
		// _info only decides the return value, and the caller ignores that value.
		TeamInfo _info = TeamInfo.GetInstance();
		// The actions are started before the task begins polling IsFinish, so the poll waits on
		// this run.
		PostLoginActions.Instance.Do(null);
		// Polling runs on a worker thread so the 200 ms sleeps never block the UI.
		new AsyncTask<Void, Void, Integer>() 
		{
			@Override
			protected Integer doInBackground(Void... params) 
			{
				PrepareEnter();
				return 0;
			}
			@Override
			protected void onPostExecute(Integer result) 
			{
			}
			
		}.execute();
		
		return _info != null;
	}
	
	private void onForgotPassClick()
	{
		StartActivity _sa = (StartActivity)getActivity();
		_sa.EnterPage(false, "下一步", FragmentForgotPassword.LayoutID, FragmentForgotPassword.class);
	}
	
	private void onBack()
	{
		FragmentManager fm = getFragmentManager();
		fm.popBackStack();
	}
	@Override
	public void onClick(View v)
	{
		// Routes each button id to its handler; unknown ids are ignored.
		switch(v.getId())
		{
		case R.id.BtnCancel:
			onBack();
			break;
		case R.id.login_forgot:
			onForgotPassClick();
			break;
		case R.id.BtnCommit:
			onLoginClick();
			break;
		}
	}
	
	/**
	 * These helpers switch the field text between login_text_error_color and login_text_color.
	 */
	private void setPasswordError()
	{
		mPassword.setTextColor(getResources().getColor(R.color.login_text_error_color));
	}
	private void setAccountError()
	{
		mAccount.setTextColor(getResources().getColor(R.color.login_text_error_color));
	}
	private void clearPasswordError()
	{
		mPassword.setTextColor(getResources().getColor(R.color.login_text_color));
	}
	private void clearAccountError()
	{
		mAccount.setTextColor(getResources().getColor(R.color.login_text_color));
	}
}
