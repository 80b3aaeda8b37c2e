/*
 * Shows the projects of one team member, whose id arrives in the UserID intent extra, and opens
 * any project tapped for editing. RefreshData rebuilds the team's member-project lists and hands
 * the member's MyProjects list to the adapter. It runs on create, and again when a result comes
 * back with code 1 and a RESULT extra of true. Leaving through the header's cancel button or the
 * back key finishes with code 1 and RESULT set to true, whether or not anything changed.
 */
package com.sydavia.teamoa.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.ProjectInfo;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;

public class MemebersProjectListActivity extends Activity implements View.OnClickListener {
	
	ListView ProjectListView = null;
	ProjectBriefItemAdapter mProjectItemListAdapter = null;
	boolean IsDirty = false;

    UserInfo mUserInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memeber_project_list);
        String _userID = this.getIntent().getStringExtra("UserID");
        // mUserInfo sets the title and the project list, so it has to be looked up before InitView
        // and RefreshData run.
        mUserInfo =TeamInfo.Instance.FindMemeber(_userID);
		
		((AppHeaderView)findViewById(R.id.Header)).setOnButtonClickEvent(this);
		((AppHeaderView)findViewById(R.id.Header)).setTitle(mUserInfo.Name);
		
		InitView();
		RefreshData();
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent _argIntent) {
        super.onActivityResult(requestCode, resultCode, _argIntent);
        // Only result code 1 together with a RESULT extra of true reloads the list; a missing
        // extra counts as false.
        if (resultCode == 1) {
            boolean isOk = false;
            if (_argIntent.hasExtra("RESULT"))
                isOk = _argIntent.getBooleanExtra("RESULT", false);
            if (isOk) {
                RefreshData();

                IsDirty = true;
            }
        }
    }
	

	private void InitView() {
		ProjectListView = (ListView) findViewById(R.id.ProjectListView);
		ProjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				
				ProjectInfo _item = mProjectItemListAdapter.GetProjectItem(i);
				
				Intent intent = new Intent();
				// Sends the chosen project's id as the Project extra; request code 1 is not
				// checked in onActivityResult.
				intent.putExtra("Project", _item._id);
				intent.setClass(MemebersProjectListActivity.this, ProjectEditActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	private void RefreshData() {
		TeamInfo.Instance.BuildMemeberProjectList();
		// The adapter is created only once; later calls just pass it the member's current
		// MyProjects list.
		if (mProjectItemListAdapter == null) {
			mProjectItemListAdapter = new ProjectBriefItemAdapter(
					MemebersProjectListActivity.this, mUserInfo.MyProjects);
			ProjectListView.setAdapter(mProjectItemListAdapter);
		}
		mProjectItemListAdapter.setData(mUserInfo.MyProjects);

		ShadingApp.setDefaultFont(MemebersProjectListActivity.this);
	}

	private void OnBack() {
		Intent intent = new Intent();
		intent.putExtra("RESULT", true);
		setResult(1, intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnCancel:
			OnBack();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed after OnBack runs; any other key falls through to the default
		// handling.
		boolean isExited = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OnBack();
			isExited = true;
		}
		if (!isExited)
			isExited = super.onKeyDown(keyCode, event);
		return isExited;
	}
	@Override
    protected void onResume() {
		// Records this activity as the app's current one each time it comes to the foreground.
		ShadingApp.Instance.mMainAvitity = this;
		super.onResume();
		
	}
}
