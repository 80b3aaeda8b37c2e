/*
 * Shows the team details held in RegisteHelper.Instance (short name, full name, business type and
 * stage) so the user can confirm them before joining. Commit branches on login state. A logged-in
 * user posts a joinTeam request carrying the login echo token and the invite code. Anyone else is
 * sent on to FragmentCreateAccount first. Cancel pops the fragment back stack. The inflated root
 * is kept in mRootView, which both the private findViewById helper and onInitView read.
 */
package com.sydavia.teamoa.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.RegisteHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.uitool.UiHelper;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

import org.json.JSONObject;

public class FragmentConfirmTeamInfo extends FragmentWithAni implements android.view.View.OnClickListener{
		
	public static int LayoutID = R.layout.fragment_confirm_team_info;
	View mRootView = null;
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// mRootView must be set before onInitView runs, because the findViewById helper looks
		// views up through it.
		mRootView = inflater.inflate( LayoutID, container, false );		
		onInitView(savedInstanceState); 
		UiHelper.SetHeaderEvent(mRootView, this);
		ShadingApp.setDefaultFont(mRootView);
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		BeginAnimation();
	}
	private View findViewById(int _id){
		return mRootView.findViewById(_id);
	}
	private void onInitView(Bundle savedInstanceState)
	{
		// ContentRoot is used without a null check, so the layout must contain it; ContentRoot2 is
		// optional and is skipped when absent.
		ViewGroup viewRoot = (ViewGroup)mRootView.findViewById(R.id.ContentRoot);
		AddChildControl(viewRoot);
		
		viewRoot = (ViewGroup)mRootView.findViewById(R.id.ContentRoot2);
		if(viewRoot!=null){
			AddChildControl(viewRoot);
		}
		TextView text = (TextView)findViewById(R.id.Title);
		text.setText(RegisteHelper.Instance.CompanyShortName);
		
		text = (TextView)findViewById(R.id.TextFullName);
		text.setText(RegisteHelper.Instance.Company);

		text = (TextView)findViewById(R.id.TextBusiness);
		text.setText(RegisteHelper.Instance.BussinessType);

		text = (TextView)findViewById(R.id.TextStage);
		text.setText(RegisteHelper.Instance.CompanyStage);

	}

	/**
	 * Handles the commit and cancel buttons; any other view id is ignored.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.BtnCommit:
			onNextClick();
			break;
		case R.id.BtnCancel:
			onBtnBackClick();
			break;
			default:
				break;
		}
		
	}
	private void onBtnBackClick() {
		getFragmentManager().popBackStack();	
	}
/*
 * join team impl
 */
	private void joinTeamImpl(){
		// The waiting dialog is hidden here when building or sending the request throws or the
		// server refuses; after a success StartActivity hides it once the post-login pulls end.
		ShadingApp.Instance.showWaitingDlg();
		// Any exception while building the JSON or starting the post is only logged, and the
		// waiting dialog is hidden so the screen is not left blocked.
		try {
			String _loginToken = UserInfo.LoginEchoToken();
			JSONObject _params = new JSONObject();
			_params.put("EchoToken", _loginToken);
			_params.put("InvitCode", RegisteHelper.Instance.InvitCode);
			_params.put("appver",ShadingApp.Instance.GetFullVersion());
			_params.put("devicetoken", ShadingApp.Instance.DeviceToken());
			HttpPostUtil.Instance.Invoke("joinTeam", _params.toString(),
   				 new IDispatcher(ShadingApp.Dispatcher){
   					 @Override
   					 public void OnAction(Object _arg)
   					 {
   						// A non-zero result means the server refused the join; its msg is shown as
   						// a toast and the user stays on this page.
   						DataHelper.HttpPostError _error = DataHelper.CheckHttpResult((String)_arg);
   						if(_error.result!=0){
   							ShadingApp.Instance.hideWaitingDlg();
   							Toast.makeText(getActivity(), _error.msg, Toast.LENGTH_SHORT).show();
   						}else{
	    					// The cast assumes the hosting activity is StartActivity.
	    					StartActivity _sa = (StartActivity)getActivity();
	    					_sa.LoginAndEnterHomeActivity();
   						}
   					 }
   				 });
		} catch (Exception _ex) {
			_ex.printStackTrace();
			ShadingApp.Instance.hideWaitingDlg();
		}
	}
	private void onNextClick() {
		// Without a login no join request is sent from here; the user goes to account creation
		// first.
		if(!UserInfo.IsLogin()){
			StartActivity _sa = (StartActivity)getActivity();
			_sa.EnterPage(false,"确认团队信息",FragmentCreateAccount.LayoutID,FragmentCreateAccount.class);
		}else{
			joinTeamImpl();
		}
	}
}
