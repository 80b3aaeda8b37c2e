/*
 * Extends the member selection screen so that, when it is opened with a "Project" extra,
 * committing posts the selected member ids to the server under "setProjectMemeber". On success it
 * writes those ids into the cached ProjectInfo and then runs the base commit. Without a project
 * id, commit goes straight to the base behaviour. The request is asynchronous: a waiting dialog is
 * shown before posting and hidden when the response arrives, and a toast reports the outcome.
 */
package com.sydavia.teamoa.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.ObjectSelect;
import com.sydavia.teamoa.data.ProjectInfo;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.ui.MemeberSelectActivity;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

import java.util.ArrayList;

public class ProjectMemeberSelectActivity  extends MemeberSelectActivity{
	
	/**
	 * Stays empty unless the launching intent has a "Project" extra. Empty or null sends OnCommit
	 * straight to the base class.
	 */
	String mProjectID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		

		Intent _argIntent = getIntent();		
		if (_argIntent.hasExtra("Project"))
			mProjectID = _argIntent.getStringExtra("Project");
		
	   ShadingApp.setDefaultFont(this);
	}
	

	
	@Override
    protected void onResume() {

    	// Records this activity in the shared app object before the base resume runs.
    	ShadingApp.Instance.mMainAvitity = this;
        super.onResume();
    }
	
	@Override
    public void onClick(final View v) {
		super.onClick(v);
	}
	
	/**
	 * Request body serialized with Gson, so the field names EchoToken, Members and ProjectID
	 * become the JSON keys.
	 */
	static class SetProjectMemeberInfo {
	    public String EchoToken = "";                   // 令牌
	    public ArrayList<String> Members  = new ArrayList<String>();   // 成员列表
	    public String ProjectID = "";                      // 项目编号
	}

	/**
	 * Runs when the post returns. A nonzero result shows the server's msg, a zero result shows the
	 * success string, and an exception while checking shows the failure string. The toast appears
	 * only for a non-empty message, so a nonzero result with an empty msg shows nothing.
	 */
	private void OnUpdateFinish(String _respone)
	{		
		ShadingApp.Instance.hideWaitingDlg();    
		String _errorMsg = "";    		

		boolean _Ok = false;
		try{

			
			DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_respone);
			if (_error.result != 0 )
				_errorMsg = _error.msg;
			else{
				_errorMsg = getResources().getString(R.string.设置项目成员成功).toString();
				_Ok = true;
			}

			
		}catch(Exception e){				
			_errorMsg = getResources().getString(R.string.设置项目成员失败).toString();
		}
		
		if ( _errorMsg.length() >0){
			Toast.makeText(getApplicationContext(), _errorMsg, Toast.LENGTH_SHORT).show(); 
		}
		
		if (_Ok){
			// Rebuilds the selection from the adapter's current items when the response arrives,
			// and the cache stores those ids.
			ObjectSelect.SelectedMemeber _selected = ObjectSelect.SelectedMemeber.fromMemeberItems(this.mMemeberListViewAdapter.mItems);
			ProjectInfo _info = TeamInfo.Instance.FindProject(mProjectID);
			if (_info != null)
				_info.Members = _selected.MemeberIds;
			// The base commit runs only after the server accepts the change. On failure only the
			// toast is shown.
			super.OnCommit();
		}
	}
	
	@Override
	protected void OnCommit()
	{	
		if (mProjectID != null && mProjectID.length() >0 ){
			ObjectSelect.SelectedMemeber _selected = ObjectSelect.SelectedMemeber.fromMemeberItems(this.mMemeberListViewAdapter.mItems);
			
			SetProjectMemeberInfo _CommandInfo = new SetProjectMemeberInfo();
		
			_CommandInfo.EchoToken = UserInfo.LoginEchoToken();		
			_CommandInfo.Members  = _selected.MemeberIds;
			_CommandInfo.ProjectID = mProjectID;		
			
			String _content = DataHelper.GetDeserializeGson().toJson(_CommandInfo);

		    // Shown here and hidden at the top of OnUpdateFinish, so each post gets a matching
		    // hide.
		    ShadingApp.Instance.showWaitingDlg("正在操作");
		    
	    	// The response comes back through an IDispatcher built on ShadingApp.Dispatcher and is
	    	// cast to String before handling.
	    	HttpPostUtil.Instance.Invoke("setProjectMemeber", _content, 
	    			new IDispatcher(ShadingApp.Dispatcher) {			
						@Override
						public void OnAction(Object _arg) {
							OnUpdateFinish((String)_arg);							
						}
	    	});
		}
		else
			super.OnCommit();
	}    
}
