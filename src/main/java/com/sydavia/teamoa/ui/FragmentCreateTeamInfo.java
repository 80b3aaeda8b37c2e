/*
 * Collects a team's short name, full company name, industry and financing stage, then creates the
 * team on the server. checkInput validates the four fields and copies them into the shared
 * RegisteHelper.Instance, which both request builders read from. onNextClick then picks one of two
 * requests. When no user is logged in, it posts "reg", which also carries the account fields
 * already held in RegisteHelper.Instance. Otherwise it posts "createTeam" with the login echo
 * token. On success, onCreateTeamOk stores the result, reloads the login user and moves the
 * StartActivity on to FragmentCreateTeamFinish.
 */
package com.sydavia.teamoa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.RegisteHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.input.CustomTextEditor;
import com.sydavia.teamoa.uitool.UiHelper;
import com.sydavia.teamoa.uitool.VarInputHost;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

import org.json.JSONObject;

public class FragmentCreateTeamInfo extends FragmentWithAni implements View.OnClickListener, VarInputHost.InputVisibleListener{
	/**
	 * Layout inflated in onCreateView; kept public and static so navigation code can pass it
	 * together with the class, as onCreateTeamOk does for FragmentCreateTeamFinish.
	 */
	public static int LayoutID = R.layout.fragment_fill_team_info;
	
	VarInputHost mInputHost = new VarInputHost();
	EditText TextFullName = null;
	EditText TextShortName = null;
	
	View mRootView = null;
	private static final int REQUEST_SCANNER_QR = 2012;
	
	/**
	 * Whenever a picker from mInputHost becomes visible, both name fields lose focus, so neither
	 * stays focused behind it; hiding the picker leaves focus alone.
	 */
	@Override
	public void onInputVisibleChange(View _trigger, View _contentView,
			boolean Visible, VarInputHost.InputTriggerReason _reason) {
		if(Visible){
			TextFullName.clearFocus();
			TextShortName.clearFocus();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(LayoutID, container, false);
		mInputHost.OnInit(this.getActivity(), mRootView);
		// Registers this fragment as the listener, so onClick can handle the header's BtnCancel
		// and BtnCommit.
		UiHelper.SetHeaderEvent(mRootView, this);
		
		// Must run after mRootView is assigned, because the private findViewById below reads from
		// mRootView.
		this.onInitView(savedInstanceState);
		ShadingApp.setDefaultFont(mRootView);
		return mRootView;
	}
	
	/**
	 * Only valid after onCreateView has set mRootView; called earlier it throws
	 * NullPointerException.
	 */
	private View findViewById(int _id){
		return mRootView.findViewById(_id);
	}
	
	private void onInitView( Bundle savedInstanceState){
		ViewGroup ContentRoot = (ViewGroup)mRootView.findViewById(R.id.ContentRoot);
		AddChildControl(ContentRoot);
		ViewGroup ContentRoot2 = (ViewGroup)mRootView.findViewById(R.id.ContentRoot2);
		// The second content root is optional in the layout, so it is animated only when present.
		if(ContentRoot2 != null){
			this.AddChildControl(ContentRoot2);
		}
		
		mInputHost.OnInit(this.getActivity(), mRootView);
		
		// The industry and stage fields are each registered twice: once with the text view as
		// trigger and once with its background panel (BkBusiness, BkRZStage). Tapping either one
		// opens the same picker for that field.
		mInputHost.RegisteClickInput((TextView)findViewById(R.id.TextBusiness), 
				findViewById(R.id.TextBusiness), CustomTextEditor.InputType.Trade, null );
		mInputHost.RegisteClickInput((TextView)findViewById(R.id.TextStage), 
				findViewById(R.id.TextStage), CustomTextEditor.InputType.RZStage,  null );
		
		mInputHost.RegisteClickInput((TextView)findViewById(R.id.TextBusiness), 
				findViewById(R.id.BkBusiness), CustomTextEditor.InputType.Trade, null );
		
		mInputHost.RegisteClickInput((TextView)findViewById(R.id.TextStage), 
				findViewById(R.id.BkRZStage), CustomTextEditor.InputType.RZStage,  null );
		
		TextFullName = (EditText)findViewById(R.id.TextFullName);
		TextShortName = (EditText)findViewById(R.id.TextShortName);
	
		// Set last, after TextFullName and TextShortName are assigned, because
		// onInputVisibleChange dereferences both.
		mInputHost.setOnInputVisibleChange(this);
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		this.BeginAnimation();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.BtnCancel:
			this.onBtnBackClick();
			break;
		case R.id.BtnCommit:
			this.onNextClick();
			break;
		}
	}
	
	
	private void onBtnBackClick() {
		this.getFragmentManager().popBackStack();
	}
	
	/**
	 * Reads the current text of the four views; these locals shadow the EditText fields. The
	 * checks run in a fixed order, and the first empty value shows its toast and returns false.
	 * For example, a filled short name with an empty full name stops at the full-name toast. Text
	 * is not trimmed, so a single space counts as filled.
	 */
	private boolean checkInput(){
		
		String TextShortName = ((TextView)findViewById(R.id.TextShortName)).getText().toString();
		String TextFullName = ((TextView)findViewById(R.id.TextFullName)).getText().toString();
		String TextBusiness = ((TextView)findViewById(R.id.TextBusiness)).getText().toString();
		String TextStage = ((TextView)findViewById(R.id.TextStage)).getText().toString();
		
		if( TextShortName.length() == 0){
			Toast.makeText( this.getActivity().getApplicationContext(), "请输入团队简称", Toast.LENGTH_LONG).show();
			return false;
		}else if(TextFullName.length() == 0){
			Toast.makeText( this.getActivity().getApplicationContext(), "请输入公司全称", Toast.LENGTH_LONG).show();
			return false;
		}else if( TextBusiness.length() == 0){
			Toast.makeText( this.getActivity().getApplicationContext(), "请设置所在的行业", Toast.LENGTH_LONG).show();
			return false;
		}else if(TextStage.length() == 0){
			Toast.makeText( this.getActivity().getApplicationContext(), "请输入团队的融资阶段", Toast.LENGTH_LONG).show();
			return false;
		}
		
		// Written only after every check passes. Both request builders read these fields, so
		// checkInput must run before them.
		RegisteHelper.Instance.CompanyShortName = TextShortName;
		RegisteHelper.Instance.Company = TextFullName;
		RegisteHelper.Instance.BussinessType = TextBusiness;
		RegisteHelper.Instance.CompanyStage = TextStage;
		
		return true;
	}

	private void onNextClick() {
		if(checkInput()){
			if( !UserInfo.IsLogin() ){
				createTeamAndAccountImpl();
			}else{
				createTeamImpl();
			}
		}
	}

	
	/**
	 * Shows the waiting dialog, builds the combined account-and-team payload from
	 * RegisteHelper.Instance and posts it as "reg". The dialog is hidden either in the response
	 * callback or in the catch block, if building or sending throws.
	 */
	private void createTeamAndAccountImpl() {
		ShadingApp.Instance.showWaitingDlg();
		try {
			JSONObject _params = new JSONObject();
			_params.put("BirthDay",  DateHelper.dateToString(RegisteHelper.Instance.BirthDay));
			_params.put("Gender",  RegisteHelper.Instance.Gender);
			_params.put("Name",  RegisteHelper.Instance.Name);
			_params.put("TelNo",  RegisteHelper.Instance.TelNo);
			// The password is sent only in the form returned by DataHelper.EncryptPwd, never as
			// typed.
			_params.put("Password",  DataHelper.EncryptPwd(RegisteHelper.Instance.Password));
			_params.put("Company",  RegisteHelper.Instance.Company);
			_params.put("CompanyShortName",  RegisteHelper.Instance.CompanyShortName);
			_params.put("CompanyStage",  RegisteHelper.Instance.CompanyStage);
			_params.put("BussinessType",  RegisteHelper.Instance.BussinessType);

			_params.put("appver", ShadingApp.Instance.GetFullVersion());
			_params.put("devicetoken", ShadingApp.Instance.DeviceToken());

			HttpPostUtil.Instance.Invoke("reg", _params.toString(), 
					new IDispatcher(ShadingApp.Dispatcher){
						@Override
						public void OnAction(Object _arg) {
							ShadingApp.Instance.hideWaitingDlg();
							
							String _result = (String)_arg;
							DataHelper.HttpPostError _error = DataHelper.CheckHttpResult( _result );
							// A non-zero result means failure; the server's message is shown and
							// the page stays open.
							if( _error.result != 0){
								Toast.makeText( FragmentCreateTeamInfo.this.getActivity(), _error.msg, Toast.LENGTH_SHORT).show();
							}else{
								onCreateTeamOk(_error);
							}
						}
					});
			
		} catch (Exception _ex) {
			_ex.printStackTrace();
			ShadingApp.Instance.hideWaitingDlg();
		}
	}

	/**
	 * Same flow as createTeamAndAccountImpl, but sends only the team fields plus the current
	 * login's echo token, to "createTeam".
	 */
	private void createTeamImpl() {
		ShadingApp.Instance.showWaitingDlg();
		try {
			String _loginToken = UserInfo.LoginEchoToken();
			JSONObject _params = new JSONObject();
			_params.put("EchoToken",  _loginToken);
			_params.put("Company",  RegisteHelper.Instance.Company);
			_params.put("CompanyShortName",  RegisteHelper.Instance.CompanyShortName);
			_params.put("CompanyStage",  RegisteHelper.Instance.CompanyStage);
			_params.put("BussinessType",  RegisteHelper.Instance.BussinessType);

			_params.put("appver", ShadingApp.Instance.GetFullVersion());
			_params.put("devicetoken", ShadingApp.Instance.DeviceToken());

			HttpPostUtil.Instance.Invoke("createTeam", _params.toString(), 
					new IDispatcher(ShadingApp.Dispatcher){
						@Override
						public void OnAction(Object _arg) {
							ShadingApp.Instance.hideWaitingDlg();
							
							String _result = (String)_arg;
							DataHelper.HttpPostError _error = DataHelper.CheckHttpResult( _result );
							if( _error.result != 0){
								Toast.makeText( FragmentCreateTeamInfo.this.getActivity(), _error.msg, Toast.LENGTH_SHORT).show();
							}else{
								onCreateTeamOk(_error);
							}
						}
					});
			
		} catch (Exception _ex) {
			_ex.printStackTrace();
			ShadingApp.Instance.hideWaitingDlg();
		}
	}

	/**
	 * onRegisteReturn runs first because the query below reads RegisteHelper.Instance.EchoToken.
	 * The callback ignores its argument and always enters FragmentCreateTeamFinish. It casts the
	 * host to StartActivity, so this fragment must be hosted by one.
	 */
	private void onCreateTeamOk( DataHelper.HttpPostError  _error ) {
		RegisteHelper.Instance.onRegisteReturn( _error );			
			 
		UserInfo.QueryLoginUserInfo( RegisteHelper.Instance.EchoToken, 
				new IDispatcher(ShadingApp.Dispatcher){
				@Override
				public void OnAction(Object _arg) {
					StartActivity _sa = (StartActivity)getActivity();					
					_sa.EnterPage(false, "下一步",  FragmentCreateTeamFinish.LayoutID, FragmentCreateTeamFinish.class);
				}
		});
	}
	
}
