/*
 * Lets the user type or scan a six-character invite code, checks it through RegisteHelper, and on
 * success stores it and opens the team confirmation page. onCreateView inflates the layout, wires
 * the click handlers and registers the children of the content roots for the entrance animation
 * that onResume starts. Typed input from the commit button and QR results from onActivityResult
 * both go through VerifyInviteCode. That method shows the waiting dialog before the request, and
 * the request's callback hides it.
 */
package com.sydavia.teamoa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.RegisteHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.input.QRCodeScannerActivity;
import com.sydavia.teamoa.util.IDispatcher;

public class FragmentJoinTeam extends FragmentWithAni implements View.OnClickListener
{
	/**
	 * Used here to inflate the view and by other pages when they pass it to EnterPage.
	 */
	public static int LayoutID = R.layout.fragment_join_team;
	private ImageView	mBtnScan;
	private TextView	mBtnNext;
	private TextView	mBtnBack;
	private EditText	mInviteCode;
	/**
	 * onActivityResult matches this code to pick out results that come back from the scanner.
	 */
	private static final int REQUEST_SCANNER_QR 				= 2012;
	
	View mRootView = null;
	/**
	 * Holds the code under check so the async callback can store it once the server accepts it.
	 */
	String mInvitCode = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// mRootView must be set before onInitView runs, because the private findViewById reads it.
		mRootView = inflater.inflate(LayoutID, container, false);
		onInitView(savedInstanceState);
		ShadingApp.setDefaultFont(mRootView);
		return mRootView;
	}
	
	/**
	 * Looks up views inside the inflated root only, so it is valid only after onCreateView has
	 * run.
	 */
	private View findViewById(int _id)
	{
		return mRootView.findViewById(_id);
	}
	
	private void onInitView(Bundle savedInstanceState)
	{
		mBtnScan =  (ImageView) findViewById(R.id.BtnScan);
		mBtnNext =  (TextView) findViewById(R.id.BtnCommit);
		mBtnBack =  (TextView) findViewById(R.id.BtnCancel);
		mInviteCode = (EditText)findViewById(R.id.register_invite_code);
		
		mBtnScan.setOnClickListener(this);
		// The second scan control shares this listener, and onClick routes both ids to scanning.
		findViewById(R.id.BtnScan2).setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);

		ViewGroup contentRoot = (ViewGroup)mRootView.findViewById(R.id.ContentRoot);
		AddChildControl(contentRoot);

		// ContentRoot2 is optional in the layout, so its children join the animation list only
		// when it exists.
		contentRoot = (ViewGroup)mRootView.findViewById(R.id.ContentRoot2);
		if(contentRoot!=null)
		{
			AddChildControl(contentRoot);
		}
	}	
    
    @Override    
    public void onActivityResult(int requestCode, int resultCode, Intent intent)    
    {    
        // Only result code 1 from the scanner request is handled, and every other result is
        // ignored.
        if (resultCode == 1 && requestCode == REQUEST_SCANNER_QR)
        {       
            String _result = intent.getStringExtra("RESULT");
            VerifyInviteCode(_result);
        }
    }
    
    public void VerifyInviteCode(String _result)
    {
        // Only the length is checked: "12345" shows the error toast and sends no request.
        if(_result.length() == 6)
        {
            mInvitCode = _result;
            ShadingApp.Instance.showWaitingDlg();
            // The callback runs through ShadingApp.Dispatcher and receives a Boolean that says
            // whether the code is valid.
            RegisteHelper.Instance.getInviteCode(mInvitCode,  new IDispatcher(ShadingApp.Dispatcher) {
                @Override
                public void OnAction(Object _arg){
                    boolean _ret = (Boolean)_arg;
                    ShadingApp.Instance.hideWaitingDlg();
                    if (_ret)
                    {
                        // Stored on RegisteHelper so the confirmation page can read the accepted
                        // code.
                        RegisteHelper.Instance.InvitCode = mInvitCode;
                        StartActivity _sa = (StartActivity)getActivity();
                        _sa.EnterPage(false, "确认团队信息", FragmentConfirmTeamInfo.LayoutID, FragmentConfirmTeamInfo.class);
                    }
                    else
                    {
                        Toast.makeText(getActivity().getApplicationContext(), "无效的邀请码", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Runs right after the request is issued, not on success, so a scanned code appears in
            // the box while it is being checked.
            mInviteCode.setText(_result);
        }
        else
        {
            Toast.makeText(getActivity().getApplicationContext(), "请输入正确的邀请码",Toast.LENGTH_LONG).show();
        }
    }

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.BtnCancel:
			onBtnBackClick();
			break;
		case R.id.BtnCommit:
			onNextClick();
			break;
		case R.id.BtnScan:
		case R.id.BtnScan2:
			onScanQRCodeClick();
			break;
		}
	}

	private void onBtnBackClick()
	{
		FragmentManager fm = getFragmentManager();
		fm.popBackStack();
	}
	
	private void onNextClick()
	{
		TextView edit = (TextView)findViewById(R.id.register_invite_code);
        String _result = edit.getText().toString();
        VerifyInviteCode(_result);
	}
	
	private void onScanQRCodeClick()
	{
        Intent intent = new Intent();    
        intent.setClass(getActivity(), QRCodeScannerActivity.class);  
        startActivityForResult(intent, REQUEST_SCANNER_QR);
        // Applies the slide transition to the scanner activity that was just started.
        getActivity().overridePendingTransition(R.anim.in_from_right,	R.anim.out_to_left);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Starts the slide-in for the views registered in onInitView each time the page becomes
		// visible.
		BeginAnimation();
	}
	
}
