/*
 * Hosts the start flow: on creation it shows the login fragment as the first page, and later pages
 * are swapped into the main_fragment container through EnterPage. LoginAndEnterHomeActivity runs
 * the post-login work on a new thread, uploading the head picture and then starting the post-login
 * pulls, whose replies come back through mPostNextProc. Once every pull has finished, a failure
 * keeps the user here with a toast; otherwise the activity opens HomeActivity and finishes itself.
 * The back key is swallowed on this screen.
 */
package com.sydavia.teamoa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.PostLoginActions;
import com.sydavia.teamoa.data.RegisteHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.util.IDispatcher;

public class StartActivity extends VideoBkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		this.initView();
		//初始化应用界面
		EnterPage(true, "登录界面", R.layout.fragment_start, FragmentStart.class);
		ShadingApp.setDefaultFont(this);
	}

	@Override
	protected void initView() {
		super.initView();

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reuses a fragment already in the manager under layout_id, or else creates one from _ownClass
	 * with its no-argument constructor. Only non-first pages go on the back stack, so popping the
	 * stack cannot remove the first page.
	 */
	public void EnterPage(boolean isFirst, String _tipText,int layout_id,Class<?> _ownClass) {
		Fragment page_fragment = getSupportFragmentManager().findFragmentById(layout_id);
		if (page_fragment == null)
		{
			try {
				page_fragment = (Fragment)_ownClass.newInstance();
			} catch (Exception _ex) {
				_ex.printStackTrace();
			}
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// Replace whatever is in the main_fragment container with this fragment
		transaction.replace(R.id.main_fragment, page_fragment);

		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (!isFirst)
			transaction.addToBackStack(null);
		transaction.commit();
	}

	

	public void EnterHomeActivity()
	{
		// More than one pull reply may find the pulls finished: the first enters home.
		if (isFinishing())
			return;
		//退出登录界面，进入主界面
		Intent intent=new Intent();
		// CLEAR_TOP closes any activities above an existing HomeActivity in the task instead of
		// stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);
		finish();
		// The fade animation is set right after finish so it applies to this switch of activities.
		overridePendingTransition(R.anim.fade_on_ani, R.anim.fade_off_ani);
		ShadingApp.Instance.hideWaitingDlg();
	}


	IDispatcher mPostNextProc = new IDispatcher(ShadingApp.Dispatcher)
	{
		@Override
		public void OnAction(Object _arg) {
			PostLoginActions.PullActionResult result =(PostLoginActions.PullActionResult)_arg;
			// Each pull reply arrives here, and only a reply that finds all pulls done does
			// anything; earlier replies are ignored.
			if (PostLoginActions.Instance.IsFinish())
			{		
				if (PostLoginActions.Instance.FailedMsg != null)
				{
					// A pull the home page needs failed: stay on this page and show why.
					ShadingApp.Instance.hideWaitingDlg();
					Toast.makeText(StartActivity.this, PostLoginActions.Instance.FailedMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				EnterHomeActivity();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so it neither closes the start screen nor pops fragment pages.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void LoginAndEnterHomeActivity()
	{
		// The head upload runs before the pulls are started, on this new thread rather than the
		// caller's.
		Thread _postThread = new Thread()
		{
			@Override
			public void run()
			{
				RegisteHelper.Instance.uploadHeadSync();
				PostLoginActions.Instance.Do(mPostNextProc);
			}
		};
		_postThread.start();
	}
}
