/*
 * Shows one member's details, found in TeamInfo by the UserID extra, as three always-expanded
 * groups in a pinned-header expandable list. Managers reach a menu through the header's commit
 * button to delete the member, edit them, or mark them as left. Delete and mark-left ask for
 * confirmation, show a waiting dialog, call TeamInfo, and then return through OnBack when the
 * callback arrives. Coming back from the edit screen with code 1 rebuilds the groups. Every exit
 * sets code 1 with RESULT true, which the member list uses as its reload signal.
 */
package com.sydavia.teamoa.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.control.PinnedHeaderExpandableListView;
import com.sydavia.teamoa.control.PinnedHeaderExpandableListView.OnHeaderUpdateListener;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.input.SelectMenuView;
import com.sydavia.teamoa.input.SelectMenuView.OnMenuSelectListener;
import com.sydavia.teamoa.uitool.UiHelper;
import com.sydavia.teamoa.user.InfoItemAdapter.GroupItem;
import com.sydavia.teamoa.util.IDispatcher;

import java.util.ArrayList;

public class MemeberInfoActivity extends Activity implements View.OnClickListener, OnHeaderUpdateListener {
	PinnedHeaderExpandableListView	 InfoItemListView = null;
	InfoItemAdapter mItemListAdapter = null;
	SelectMenuView mManagerMenu = null;
	UserInfo mUserInfo = null;
	
	boolean IsDirty = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memeber_info);
        String _userID = getIntent().getStringExtra("UserID");
        // Later code reads mUserInfo's fields directly, so the UserID extra has to name a member
        // TeamInfo can find.
        mUserInfo = TeamInfo.Instance.FindMemeber(_userID);
        ((AppHeaderView) findViewById(R.id.Header)).setOnButtonClickEvent(this);
        // Non-managers get an empty commit button text; onClick also checks manager status again
        // before showing the menu.
        if(!TeamInfo.Instance.IsCurrentUserManager()){
        	 ((AppHeaderView) findViewById(R.id.Header)).setCommit("");
        }
        mManagerMenu = (SelectMenuView) findViewById(R.id.ManagerMenu);
        // OnManagerMenu branches on ids 0, 1 and 2, matching this insertion order. The third item
        // exists only for members whose IsLeave is 0.
        mManagerMenu.addMenuItem("删除成员",Color.RED,Color.WHITE);
        mManagerMenu.addMenuItem("编辑资料");
        if(mUserInfo.IsLeave == 0)
        	mManagerMenu.addMenuItem("标记已离职");
        mManagerMenu.buildMenu();
        mManagerMenu.SetTitle("成员管理");
        mManagerMenu.setOnMenuSelect(new OnMenuSelectListener() {			
			@Override
			public void OnMenuSelect(int _id, String _text) {
				OnManagerMenu(_id,_text);
			}
		});
        InfoItemListView = (PinnedHeaderExpandableListView) findViewById(R.id.InfoItemList);
        InfoItemListView.setGroupClickable(false);
		InfoItemListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
        RefreshData();
        // updatePinnedHeader reads mItemListAdapter, which RefreshData has assigned just above.
        InfoItemListView.setOnHeaderUpdateListener(this);
        ShadingApp.setDefaultFont(this);
    }

	/**
	 * Editing is refused with a toast for anyone whose IsLeave is not 0. The delete and mark-left
	 * listeners both show a waiting dialog and call TeamInfo. Their IDispatcher callback, posted
	 * through ShadingApp.Dispatcher, hides the dialog and leaves via OnBack without looking at
	 * _arg.
	 */
	private void OnManagerMenu(int _id, String _text){
		if(_id == 1){
			if(mUserInfo.IsLeave != 0){
				Toast.makeText(getApplicationContext(), "已离职成员信息不能编辑", Toast.LENGTH_SHORT).show();
			}
			else{
				Intent intent = new Intent();
				intent.putExtra("UserID", mUserInfo._id);
				intent.setClass(MemeberInfoActivity.this,
						MemeberInfoEditActivity.class);				
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}else if(_id == 0){
			UiHelper.CreateConfirmDialog(this, "提示", "确定要删除该成员么?", "取消","删除",
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ShadingApp.Instance.showWaitingDlg("正在操作");

					TeamInfo.Instance.removeTeamMemeber(mUserInfo._id, new IDispatcher(ShadingApp.Dispatcher) {
						
						@Override
						public void OnAction(Object _arg) {
							ShadingApp.Instance.hideWaitingDlg();
							OnBack();
						}
					});
				}
			}, null);
			
		}else if(_id == 2){
			UiHelper.CreateConfirmDialog(this, "提示", "确定要将该成员设置成离职么?", "取消","设置",
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ShadingApp.Instance.showWaitingDlg("正在操作");

					TeamInfo.Instance.setMemeberLeave(mUserInfo._id, new IDispatcher(ShadingApp.Dispatcher) {
						
						@Override
						public void OnAction(Object _arg) {
							ShadingApp.Instance.hideWaitingDlg();
							OnBack();
						}
					});
				}
			}, null);
		}
	}
	
	@Override
    protected void onResume() {
	    ShadingApp.Instance.mMainAvitity = this;
	    super.onResume();
    }


	/**
	 * Creates a new adapter on each call from the current mUserInfo. Only the first group carries
	 * mUser; the second is non-private and padded with spacer rows; the third has mPrivateGroup
	 * set to true.
	 */
	public void RefreshData() {
		
		GroupItem _MainGroup = new GroupItem();
		_MainGroup.mUser = mUserInfo;
		_MainGroup.add("电话", mUserInfo.Phone);
		_MainGroup.add("邮箱", mUserInfo.EMail);
		_MainGroup.add("QQ", mUserInfo.QQ);
		_MainGroup.addDurartion("入职时间", mUserInfo.JoinTeamTime);
		_MainGroup.add("任职", mUserInfo.GetDispTitle());
		_MainGroup.add("参加工作", mUserInfo.JoinJobTime);
		_MainGroup.add("入行时间", mUserInfo.JoinProTime);
		_MainGroup.add("学历", mUserInfo.Graduate);
		_MainGroup.add("文理科", mUserInfo.GetArtSciene());
		
		ArrayList<GroupItem> GroupList = new ArrayList<GroupItem>();
		GroupList.add(_MainGroup);
				
		GroupItem _SencendGroup = new GroupItem();
		_SencendGroup.mUser = null;
		_SencendGroup.mPrivateGroup = false;
		_SencendGroup.addSpace();
		_SencendGroup.add("生日", mUserInfo.BirthDay);
		_SencendGroup.add("星座", DateHelper.getStarSeat(mUserInfo.BirthDay));
		_SencendGroup.add("婚否", mUserInfo.GetMarrage());
		_SencendGroup.add("家乡", mUserInfo.HomeTown);
		_SencendGroup.addSpace();
		GroupList.add(_SencendGroup);
		
		GroupItem _PrivateGroup = new GroupItem();
		_PrivateGroup.mUser = null;
		_PrivateGroup.mPrivateGroup = true;
		_PrivateGroup.add("住址", mUserInfo.GetAddres());
		_PrivateGroup.add("身份证号", mUserInfo.IDCardNo);
		_PrivateGroup.add("护照号", mUserInfo.Passport);
		_PrivateGroup.add("考勤统计", mUserInfo.Get考勤());
		
		GroupList.add(_PrivateGroup);

		mItemListAdapter= new InfoItemAdapter(MemeberInfoActivity.this, GroupList);
		InfoItemListView.setAdapter(mItemListAdapter);
		// This runs just after setAdapter, while every group is still collapsed, so the count
		// covers the group rows, three here, and the loop expands each one.
		final int groupCount = InfoItemListView.getCount();

        for (int i = 0; i < groupCount; ++i) {
        	InfoItemListView.expandGroup(i);
        }
	}
	
	/**
	 * Inflates the group row layout once; saveGroupInfo prepares the view so setupGroupView can
	 * later rebind it.
	 */
	@Override
	public View getPinnedHeader() {
		ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.item_user_info_group, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		
		InfoItemAdapter.saveGroupInfo(headerView);
		return headerView;
	}

	/**
	 * Reuses the single pinned header view, rebinding it to whichever group is first visible as
	 * the list scrolls.
	 */
	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		GroupItem firstVisibleGroup = (GroupItem) mItemListAdapter
				.getGroup(firstVisibleGroupPos);

		InfoItemAdapter.setupGroupView(headerView, firstVisibleGroup);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent _argIntent) {
		super.onActivityResult(requestCode, resultCode, _argIntent);
		// Any code 1 from the edit screen rebuilds the groups, whatever its RESULT extra holds.
		if(resultCode == 1){
			RefreshData();
		}
	}
	
	private void OnBack(){
		Intent intent = new Intent();
		intent.putExtra("RESULT", true);
		intent.putExtra("WHERE", "Memeber");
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
		case R.id.BtnCommit:
			// Manager status is checked here as well, because the commit button is only blanked,
			// not removed, for other users.
			if(TeamInfo.Instance.IsCurrentUserManager()) mManagerMenu.show();
			break;
		}
    }
	
	/**
	 * 监听返回键--返回上一页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the previous screen always receives the code 1 result from
		// OnBack.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			OnBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
