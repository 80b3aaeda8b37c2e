/*
 * Edits the team's manager list. The grid shows the managers read from TeamInfo, with an extra
 * cell after the last one that opens MemeberSelectActivity and passes it the current list as JSON.
 * When that activity returns result code 1, the chosen member IDs are posted as the new manager
 * list, and on success TeamInfo and the grid are updated. Leaving by the header buttons or back
 * returns RESULT true once a change has been sent, and RESULT false otherwise, both under result
 * code 1.
 */
package com.sydavia.teamoa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.ObjectSelect;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.user.MemeberListAdapter;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

import java.util.ArrayList;

public class TeamManagerEditActivity extends Activity implements View.OnClickListener {

	GridView mMemeberListView = null;
	/**
	 * Managers shown in the grid; each reload replaces this list rather than editing it in place.
	 */
	ArrayList<UserInfo> Memebers = new ArrayList<UserInfo>();
	MemeberListAdapter mListAdapter = null;

	/**
	 * Body of the setTeamMananger request: the login token and the member IDs to make managers.
	 */
	class ChangeTeamManangerPost
	{
		String EchoToken = "";
		ArrayList<String> Members = null;
	}

	
	@Override
	protected void onResume() {
		// Registers this page as the app's current activity each time it comes to the front.
		ShadingApp.Instance.mMainAvitity = this;
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_manager_edit);
		((AppHeaderView)this.findViewById(R.id.Header)).setOnButtonClickEvent(this);

		Memebers = TeamInfo.Instance.GetManagerList();

		mMemeberListView = (GridView) findViewById(R.id.MemeberListView);
		// The adapter is built here but is attached to the grid only in RefreshData, which also
		// reloads the list.
		mListAdapter = new MemeberListAdapter(this, Memebers,false,true, false);
		mMemeberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
				// The cell after the last member is the "add" entry
				if ((idx == Memebers.size()) && mListAdapter.isEditable()) {
					OnSelectMemember();
				}
			}
		});
		RefreshData();
	}

	public void OnSelectMemember() {
		Intent intent = new Intent();
		ObjectSelect.SelectedMemeber _selected = ObjectSelect.SelectedMemeber.fromUserList(Memebers);
		
		String _Param = DataHelper.GetDeserializeGson().toJson(_selected);
		intent.putExtra("Memebers", _Param);
		intent.setClass(this, MemeberSelectActivity.class);
		// Uses request code 1, but onActivityResult checks only the result code.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void RefreshData() {
		// Editable mode must be on for the trailing add cell to respond to taps.
		mListAdapter.setEditable(true);
		Memebers = TeamInfo.Instance.GetManagerList();
		mListAdapter.setData(Memebers);
		mMemeberListView.setAdapter(mListAdapter);
		ShadingApp.setDefaultFont(this);
	}

	private boolean IsDirty = false;
	private void OnCommit()
	{
		ObjectSelect.SelectedMemeber.UserIdListFromUserInfo(Memebers);
		Intent intent=new Intent();
		intent.putExtra("RESULT", true);
		setResult(1,intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);


	}

	private void OnCancel()
	{
		Intent intent=new Intent();
		intent.putExtra("RESULT", false);
		setResult(1,intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

	}
	private void updateManagers(ArrayList<String> _mamangers) {
		String _postData = null;
		try {
			ChangeTeamManangerPost _postObject = new ChangeTeamManangerPost();
			_postObject.EchoToken = UserInfo.LoginEchoToken();
			_postObject.Members = _mamangers;
			_postData = DataHelper.GetDeserializeGson().toJson(_postObject);
		} catch (Exception _e) {
			return;
		}
		// The waiting dialog is shown only once the body has been built, and the reply handler
		// hides it on success and failure alike.
		ShadingApp.Instance.showWaitingDlg("正在操作");
		HttpPostUtil.Instance.Invoke("setTeamMananger", _postData, new IDispatcher(ShadingApp.Dispatcher) {
			@Override
			public void OnAction(Object _arg) {
				onUpdateManagersResult((String) _arg, _mamangers);
			}
		});
	}

	void onUpdateManagersResult(String _arg, ArrayList<String> _mamangers) {
		ShadingApp.Instance.hideWaitingDlg();
		DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_arg);
		if (_error.result != 0) {
			Toast.makeText(getApplicationContext(), _error.msg, Toast.LENGTH_SHORT).show();
		} else {
			// The saved IDs become the new manager list in TeamInfo and, once converted to users,
			// in the grid.
			ObjectSelect.SelectedMemeber _selMemeber = new ObjectSelect.SelectedMemeber();
			_selMemeber.MemeberIds = _mamangers;
			_selMemeber.Count = _mamangers.size();
			TeamInfo.Instance.setManagers(_mamangers);
			Memebers = _selMemeber.toUserList();
			mListAdapter.setData(Memebers);
			mListAdapter.notifyDataSetChanged();
			mListAdapter.notifyDataSetInvalidated();
			IsDirty = true;
			// RefreshData then reads the list back from TeamInfo and re-attaches the adapter, so
			// the grid matches what was saved.
			this.RefreshData();
		}
	}
		
		

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnCancel:
		// Cancel and commit behave the same way: the dirty flag alone decides which result is
		// returned.
		case R.id.BtnCommit:
			if (!IsDirty)
			{
				OnCancel();
			}
			else
			{
				OnCommit();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent _argIntent) {
		super.onActivityResult(requestCode, resultCode, _argIntent);
		// Only result code 1 carries a selection; the chosen IDs arrive as a JSON SelectedMemeber
		// in the Memebers extra.
		if (resultCode == 1) {
			String _memebersJson = _argIntent.getStringExtra("Memebers");
			ObjectSelect.SelectedMemeber _SelectedMemembers = DataHelper.GetDeserializeGson().fromJson(_memebersJson, ObjectSelect.SelectedMemeber.class);
			ArrayList<String> managers = _SelectedMemembers.MemeberIds;
			updateManagers(managers);
			// Marked dirty as soon as the post is sent, before its reply arrives, so leaving
			// afterwards returns RESULT true even if the server rejects the change.
			IsDirty = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same dirty rule as the header buttons and is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!IsDirty)
			{
				OnCancel();
			}
			else
			{
				OnCommit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
