/*
 * Splash screen that picks where to go at launch. onCreate reads the cached user and then, on a
 * background task, goes to the start page when no one is logged in, when refreshing the user from
 * the web returns an error code, or when no login team is set, in which case it logs out first.
 * Otherwise it invokes mCallPostLogin, whose actions start the post-login work and a second
 * background task that waits for it. The first task pads its run to at least SHOW_TIME_MIN ms, but
 * it routes before that wait.
 */
package com.sydavia.teamoa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.PostLoginActions;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.util.IDispatcher;

public class SplashActivity extends Activity {

	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;
	private static final int OFFLINE = 2;
	/**
	 * Minimum run time of the first loader task in ms; for example, a 500 ms web check is followed
	 * by a 1500 ms sleep.
	 */
	private static final int SHOW_TIME_MIN = 2000;
	
	/**
	 * Calls BeginEnterHomePage when invoked, with or without an argument.
	 */
	IDispatcher mCallPostLogin = null;
	
	/**
	 * 进入启动Page
	 */
	private void EnterStartActivity() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(SplashActivity.this, StartActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, and the override right after it sets
		// the fade used for the switch.
		finish();// 结束掉此页面
		overridePendingTransition(R.anim.fade_on_ani, R.anim.fade_off_ani);// 动画效果
		
	}

	/**
	 * 进入主页
	 */
	private void EnterHomeActivity() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(SplashActivity.this, HomeActivity.class);
		startActivity(intent);
		finish();// 结束掉此页面
		overridePendingTransition(R.anim.fade_on_ani, R.anim.fade_off_ani);// 动画效果
		
	}
	/**
	 * 等待登录后的操作完成，然后进入主页
	 */
	private void PrepareEnter(){
		// Polls every 200 ms on a background thread with no timeout. Home is entered only once the
		// post-login actions report finished, and none the home page needs has failed.
		while(PostLoginActions.Instance.IsFinish() == false){
			try{Thread.sleep(200);}catch(Exception e){}
		}
		if(PostLoginActions.Instance.FailedMsg != null){
			EnterStartActivity();
			return;
		}
		EnterHomeActivity();
	}
	/**
	 * 完成登陆的最后工作后在后台进入主页
	 */
	private boolean BeginEnterHomePage(){
		// Starts the post-login actions and hands the blocking wait to a background task. The
		// return value only says whether a TeamInfo instance existed, and the one caller ignores
		// it.
		TeamInfo _info = TeamInfo.GetInstance();
		PostLoginActions.Instance.Do(null);
		AsyncTask<Void, Void, Integer> _loader = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				PrepareEnter();
				return FAILURE;
			}

			@Override
			protected void onPostExecute(Integer result) {
			}
		};
		_loader.execute();
		return _info != null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mCallPostLogin = new IDispatcher(ShadingApp.Dispatcher){

			@Override
			public void OnAction() {
				BeginEnterHomePage();
			}

			@Override
			public void OnAction(Object _arg) {
				BeginEnterHomePage();
			}};
		// Window flags and features are set before setContentView, because requestWindowFeature
		// must come before the content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		// The cached user must be loaded before the background login check reads it.
		UserInfo.ReadCache();
		//Use Thread
		AsyncTask<Void,Void,Integer> loader = new AsyncTask< Void, Void, Integer>(){
			
			@Override
			protected Integer doInBackground(Void... params) {
				long startTime = System.currentTimeMillis();
				if (UserInfo.IsLogin() == false) {
					//未登录，进入起始页
					EnterStartActivity();
				}else {
					String _errorCode = UserInfo.GetUserInfoFromWeb();
					if(_errorCode != null && _errorCode.length() != 0){
						//未登录，进入起始页
						EnterStartActivity();
					}else{
						String _LoginTeamId = UserInfo.LoginTeamId();
						if(_LoginTeamId != null && _LoginTeamId.length() != 0){//已登录，进入业务流程
							mCallPostLogin.Invoke(null);
						}else{
							//未登录，进入起始页
							UserInfo.logout();
							EnterStartActivity();
						}
					}
				}
				// 判断是否超过最短显示时间
				long loadingTime = System.currentTimeMillis()- startTime;
				// The sleep covers only what is left of the minimum; a run longer than
				// SHOW_TIME_MIN does not sleep at all.
				if (loadingTime < SHOW_TIME_MIN) {
					try {
						Thread.sleep(SHOW_TIME_MIN - loadingTime);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
				return FAILURE;
			}

			@Override
			protected void onPostExecute(Integer result) {
			}
		};
		loader.execute();
	}
	private int loadingCache() {
		return SUCCESS;
	}

}
