/*
 * Settings menu screen that opens one of three sub-screens for the tapped row, each started for
 * result with request code 1 and a slide-in transition. Both the header's cancel button and the
 * hardware back key leave through OnBack, which sets result 1 with RESULT and WHERE extras before
 * finishing. While resumed, the screen registers itself as the app's current activity in
 * ShadingApp.Instance.mMainAvitity.
 */
package com.sydavia.teamoa.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.ShadingApp;

/**
 * Settings menu, opened from the team home page: my account (phone number, password, log out),
 * feedback and about. Every sub-screen is started with request code 1; back returns result 1 with
 * a WHERE extra, so the home page refreshes.
 */
public class SettingActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the platform throws; here it
		// runs even before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		AppHeaderView _header = (AppHeaderView) this.findViewById(R.id.Header);
		// The header sends its button clicks here, so its BtnCancel reaches the back branch of
		// onClick.
		_header.setOnButtonClickEvent(this);

		this.findViewById(R.id.BtnMyAccount).setOnClickListener(this);
		this.findViewById(R.id.BtnFeedback).setOnClickListener(this);
		this.findViewById(R.id.BtnAbout).setOnClickListener(this);

		ShadingApp.setDefaultFont(this);
	}

	protected void onResume() {
		// This is set on every resume, so coming back from a sub-screen makes this page the
		// current activity again.
		ShadingApp.Instance.mMainAvitity = this;

		super.onResume();
	}

	private void StartPage(Class<?> _page) {
		Intent intent = new Intent();
		intent.putExtra("name", "SampleUser");
		intent.setClass(this, _page);
		startActivityForResult(intent, 1);
		// This must follow the start call to replace the default transition of that start.
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BtnCancel) {
			OnBack();
		} else if (v.getId() == R.id.BtnMyAccount) {
			StartPage(MyAccountActivity.class);
		} else if (v.getId() == R.id.BtnFeedback) {
			StartPage(FeedbackActivity.class);
		} else if (v.getId() == R.id.BtnAbout) {
			StartPage(AboutActivity.class);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the default finish, which would set no result, never runs; OnBack
		// finishes instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OnBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void OnBack() {
		Intent _intent = new Intent();
		_intent.putExtra("RESULT", true);
		_intent.putExtra("WHERE", "Setting");
		// The result is set before finish so the caller receives it.
		SettingActivity.this.setResult(1, _intent);
		this.finish();
		// When called after finish, this gives the reverse slide out to the right.
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
