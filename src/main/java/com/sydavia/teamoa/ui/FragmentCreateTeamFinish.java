/*
 * Last page of team creation: shows the invite code held in RegisteHelper.Instance and copies it
 * into TeamInfo.InviteCode. The user can then send a share text built from that code by SMS,
 * WeChat, QQ or the clipboard. Every button goes through a single onClick, and the commit button
 * asks StartActivity to log in and enter the home activity.
 */
package com.sydavia.teamoa.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.RegisteHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.SysCfg;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.share.ShareHelper;

public class FragmentCreateTeamFinish extends FragmentWithAni implements View.OnClickListener {
	public static int LayoutID = R.layout.fragment_confirm_create_team;

	private View BtnCommit = null;
	View mRootView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(LayoutID, container, false);

		onInitView(savedInstanceState);

		ShadingApp.setDefaultFont(mRootView);

		return mRootView;
	}

	/**
	 * Looks views up in mRootView, so it works only after onCreateView has set that field.
	 */
	private View findViewById(int _id) {
		return mRootView.findViewById(_id);
	}

	private void onInitView(Bundle savedInstanceState) {
		ViewGroup contentRoot = (ViewGroup) mRootView.findViewById(R.id.ContentRoot);
		AddChildControl(contentRoot);
		contentRoot = (ViewGroup) mRootView.findViewById(R.id.ContentRoot2);
		// ContentRoot2 is added only when the layout has it, while ContentRoot is used without a
		// check.
		if (null != contentRoot) {
			AddChildControl(contentRoot);
		}

		// Copied here because GetShareContent reads the code from TeamInfo, not from
		// RegisteHelper.
		TeamInfo.InviteCode = RegisteHelper.Instance.InvitCode;

		TextView mInvitCode = (TextView) findViewById(R.id.TextInviteCode);
		mInvitCode.setText(RegisteHelper.Instance.InvitCode);

		BtnCommit = findViewById(R.id.BtnCommit);

		BtnCommit.setOnClickListener(this);

		findViewById(R.id.BtnShareSMS).setOnClickListener(this);
		findViewById(R.id.BtnShareWeixin).setOnClickListener(this);
		findViewById(R.id.BtnShareQQ).setOnClickListener(this);
		findViewById(R.id.BtnCopyClipboard).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		this.BeginAnimation();
	}

	/**
	 * Built again on each share, so it always uses the current TeamInfo.InviteCode, and every
	 * channel gets the same text.
	 */
	public String GetShareContent() {
		return "沙丁邀请码:" + TeamInfo.InviteCode + "\n" + " 下载沙丁APP " + "http://www.download.example";
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.BtnCommit) {
			onNextClick();
		}

		else if (v.getId() == R.id.BtnShareSMS) {
			ShareHelper.Instance.SendSMS(GetShareContent(), getActivity());
		}

		else if (v.getId() == R.id.BtnShareWeixin) {
			ShareHelper.Instance.shareToWeiXin(getActivity(), SysCfg.SHADING_URL, "沙丁团队邀请", GetShareContent(),
					ShareHelper.WX_SHARE_WHERE.Wx_Friend);
		} else if (v.getId() == R.id.BtnShareQQ) {
			ShareHelper.Instance.shareToQQ(getActivity(), SysCfg.SHADING_LOGO_URL, SysCfg.SHADING_URL, "沙丁团队邀请",
					GetShareContent(), getResources().getString(R.string.app_name));
		} else if (v.getId() == R.id.BtnCopyClipboard) {
			ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			// Replaces whatever the clipboard held with the share text, using no label.
			cmb.setPrimaryClip(ClipData.newPlainText(null, GetShareContent()));
			Toast.makeText(getActivity().getApplicationContext(), "邀请内容已经被复制到剪切板", Toast.LENGTH_SHORT).show();
		}
	}

	private void onNextClick() {
		StartActivity _sa = (StartActivity) getActivity();
		_sa.LoginAndEnterHomeActivity();

	}
}
