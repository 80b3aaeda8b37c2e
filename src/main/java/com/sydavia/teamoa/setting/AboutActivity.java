/*
 * Shows the about screen. On creation it hides the title bar, inflates the layout, routes the
 * header's button clicks to this activity and puts the installed package's versionName into the
 * version label, then applies the app's default font. The header cancel button and the hardware
 * back key both end in OnBack, which returns result code 1 with "RESULT" and "WHERE" extras.
 */
package com.sydavia.teamoa.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.ShadingApp;

public class AboutActivity extends Activity implements OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		AppHeaderView _header = (AppHeaderView) this.findViewById(R.id.Header);
		_header.setOnButtonClickEvent(this);

		// If the package lookup or the label update throws, the exception is discarded and the
		// label keeps its layout text.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String _version = info.versionName;

			TextView _tvVersion = (TextView) this.findViewById(R.id.TextVersion);
			_tvVersion.setText(_version);
		} catch (Exception e) {
		}

		ShadingApp.setDefaultFont(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BtnCancel) {
			OnBack();
		} 
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OnBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		// Each resume records this activity as the app's current activity before the framework
		// resume runs.
		ShadingApp.Instance.mMainAvitity = this;

		super.onResume();
	}

	private void OnBack() {
		Intent _intent = new Intent();
		_intent.putExtra("RESULT", true);
		_intent.putExtra("WHERE", "Invite");
		// Result code 1 with RESULT=true is what the calling screen receives in every exit path.
		AboutActivity.this.setResult(1, _intent);
		this.finish();
		// The transition is overridden after finish() so that the closing screen uses the
		// in_from_left/out_to_right animations.
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
