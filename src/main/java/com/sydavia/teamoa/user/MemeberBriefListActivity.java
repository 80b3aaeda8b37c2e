/*
 * Shows the team's members in a list with an on-job section first and a left section after, each
 * opened by a header row whose mUser is null. Rows are built from TeamInfo.Instance.Memebers, or
 * from a sorted copy picked in the sort menu. RefreshData rebuilds the rows and sets the adapter's
 * ShowInfo and the column title from mShowInfo, so the header label and the row values stay in
 * step. Tapping a member opens MemeberInfoActivity for a result, and a returned code 1 with RESULT
 * true reloads the list. Leaving by the back key or the cancel button always returns code 1 with
 * RESULT true.
 */
package com.sydavia.teamoa.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.control.PullRefreshableView;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.input.SelectMenuView;
import com.sydavia.teamoa.input.SelectMenuView.OnMenuSelectListener;
import com.sydavia.teamoa.user.MemeberBriefItemAdapter.InfoType;
import com.sydavia.teamoa.user.MemeberBriefItemAdapter.UserInfoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MemeberBriefListActivity extends Activity  implements View.OnClickListener{
	ListView	 MemeberListView = null;
	MemeberBriefItemAdapter mItemListAdapter = null;
	SelectMenuView mSortMenu = null;
	/**
	 * Indexed by the sort menu id, so its order must match the menu items added in onCreate and
	 * the infoList array in OnSortMenu.
	 */
	Comparator[]	SortComariers = new Comparator[5];
	AppHeaderView mHeaderView = null;
	/**
	 * Which detail column the rows and the title holder show; it starts on the telephone column
	 * before any sort is chosen.
	 */
	private InfoType mShowInfo = InfoType.Info_TelNo;

	boolean IsDirty = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memeber_brief_list);
        mHeaderView = (AppHeaderView) findViewById(R.id.Header);
        mHeaderView.setOnButtonClickEvent(this);
        InitView();
        RefreshData(TeamInfo.Instance.Memebers);
        
        SortComariers[0] = new UserInfo.NameSortComparator();
        SortComariers[1] = new UserInfo.JoinTimeSortComparator();
        SortComariers[2] = new UserInfo.AgeSortComparator();
        SortComariers[3] = new UserInfo.OnJobSortComparator();
        SortComariers[4] = new UserInfo.OnProTimeSortComparator();
        
        mSortMenu = (SelectMenuView) findViewById(R.id.SortMenu);
        mSortMenu.addMenuItem("按名称");
        mSortMenu.addMenuItem("按入职时间");
        mSortMenu.addMenuItem("按年龄");
        mSortMenu.addMenuItem("按工龄");
        mSortMenu.addMenuItem("按行业工龄");
        // OnSortMenu uses the selected id as an index into its five-entry arrays, so the order of
        // these addMenuItem calls decides which comparator and column each item picks.
        mSortMenu.buildMenu();
        mSortMenu.SetTitle("成员排序类型");
        mSortMenu.setOnMenuSelect(new OnMenuSelectListener() {			
			@Override
			public void OnMenuSelect(int _id, String _text) {
				OnSortMenu(_id,_text);
			}
		});
        // The title holder is visible only while the list is scrolled away from its top. Returning
        // false leaves the touch unconsumed, so the ListView still scrolls and handles item
        // clicks.
        MemeberListView.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if(!PullRefreshableView.IsListViewOnTop(MemeberListView)){
					findViewById(R.id.TitleHolder).setVisibility(View.VISIBLE);
				}
				else{
					findViewById(R.id.TitleHolder).setVisibility(View.GONE);
				}
				return false;
			}
		});
        ShadingApp.setDefaultFont(this);
    }

    
	@Override
    protected void onResume() {
	    ShadingApp.Instance.mMainAvitity = this;
	    super.onResume();
    }


	/**
	 * An id of -1 is ignored. The shared member list is copied before sorting so Collections.sort
	 * never reorders TeamInfo.Instance.Memebers. For example, id 2 picks AgeSortComparator and the
	 * Info_Age column.
	 */
	private void OnSortMenu(int _id, String _text){
		if(_id != -1){
			ArrayList<UserInfo> MemeberList = new ArrayList<UserInfo>();
			for(int i=0;i<TeamInfo.Instance.Memebers.size();i++){
				MemeberList.add(TeamInfo.Instance.Memebers.get(i));
			}
			InfoType[] infoList = {InfoType.Info_TelNo,InfoType.Info_JoinTime,InfoType.Info_Age,InfoType.Info_OnJobTime,InfoType.Info_OnProTime};
			mShowInfo = infoList[_id];
			Collections.sort(MemeberList, SortComariers[_id]);
			RefreshData(MemeberList);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent _argIntent) {
		super.onActivityResult(requestCode, resultCode, _argIntent);
		if(resultCode == 1){
			boolean IsOK = false;
			if(_argIntent.hasExtra("RESULT")){
				IsOK = _argIntent.getBooleanExtra("RESULT", false);
			}
			if(IsOK){
				// Reloads from the unsorted shared list, so any earlier sort order is lost, but
				// mShowInfo and its column stay as they were.
				RefreshData(TeamInfo.Instance.Memebers);
				IsDirty = true;
			}
		}
	}
	
	private void InitView(){
		MemeberListView = (ListView) findViewById(R.id.MemeberListView);
		MemeberListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		
				// The null check skips any row for which the adapter yields no user, so only real
				// members open the detail screen.
				UserInfo _item = mItemListAdapter.GetUserItem(position);
				if(_item != null){
					Intent intent = new Intent();
					intent.putExtra("UserID", _item._id);
					intent.setClass(MemeberBriefListActivity.this,
							MemeberInfoActivity.class);				
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
	}
	
	/**
	 * Sets the column label from mShowInfo; a type not matched below leaves the previous text in
	 * place.
	 */
	private void RefreshHeadHolder(){
		View holderView = findViewById(R.id.TitleHolder);
		
		TextView TextMemeberInfo = (TextView) holderView.findViewById(R.id.TextMemeberInfo);
		if(mShowInfo == InfoType.Info_TelNo){
			TextMemeberInfo.setText("电话");
		}
		else if(mShowInfo == InfoType.Info_Age){
			TextMemeberInfo.setText("年龄");
		}
		else if(mShowInfo == InfoType.Info_JoinTime){
			TextMemeberInfo.setText("入职时间");
		}
		else if(mShowInfo == InfoType.Info_OnJobTime){
			TextMemeberInfo.setText("工作时间");
		}
		else if(mShowInfo == InfoType.Info_OnProTime){
			TextMemeberInfo.setText("入行时间");
		}
	}
	
	/**
	 * Builds the rows in two passes. A user counts as on job when IsLeave is not 1 and Permission
	 * is not -1. Slot 0 is a placeholder header whose title is filled in after counting. Example:
	 * with five users, one of them with IsLeave 1, the first header shows a count of 4, then a
	 * second header with a count of 1 is added, followed by that user.
	 */
	private void RefreshData(ArrayList<UserInfo> _users) {
		RefreshHeadHolder();
		ArrayList<UserInfoItem> MemeberList = new ArrayList<UserInfoItem>();
		
		int nOnJob = 0;
		int nLeave = 0;

		{//header
			UserInfoItem _header = new UserInfoItem();
			_header.mTitle = "";
			_header.mUser = null;
			MemeberList.add(_header);
		}
		for (int i = 0; i < _users.size(); i++) {
			UserInfo _user = _users.get(i);
			if (_user.IsLeave != 1 && _user.Permission != -1) {
				nOnJob++;
				UserInfoItem _item = new UserInfoItem();
				_item.mTitle = _user.Name;
				_item.mUser = _user;
				MemeberList.add(_item);
			}
			else{
				nLeave++;
			}
		}
		// The title is a string resource, a dot and the count, and the same text goes into
		// TextStatis.
		MemeberList.get(0).mTitle = getResources().getString(R.string.在职)+"."+String.valueOf(nOnJob);
		((TextView)findViewById(R.id.TextStatis)).setText(MemeberList.get(0).mTitle);
		// The left header and its section are added only when at least one user failed the on-job
		// test.
		if(nLeave != 0){
			UserInfoItem _header = new UserInfoItem();
			_header.mTitle = getResources().getString(R.string.离职)+"."+String.valueOf(nLeave);
			_header.mUser = null;
			MemeberList.add(_header);
			
			for (int i = 0; i < _users.size(); i++) {
				UserInfo _user = _users.get(i);
				if (_user.IsLeave == 1 || _user.Permission == -1) {
					UserInfoItem _item = new UserInfoItem();
					_item.mTitle = _user.Name;
					_item.mUser = _user;
					MemeberList.add(_item);
				}
			}
		}
		
		
		// The first call creates the adapter. Later calls reuse it, replacing its data and
		// ShowInfo before notifying the list.
		if (mItemListAdapter == null) {
			mItemListAdapter = new MemeberBriefItemAdapter(
					MemeberBriefListActivity.this, MemeberList);
			mItemListAdapter.ShowInfo = mShowInfo;
			MemeberListView.setAdapter(mItemListAdapter);

		} else {
			mItemListAdapter.ShowInfo = mShowInfo;
			mItemListAdapter.setData(MemeberList);
			mItemListAdapter.notifyDataSetInvalidated();
			mItemListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Result code 1 with RESULT true is the pair that onActivityResult in these screens checks.
	 * The exit animation is set after finish.
	 */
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
			mSortMenu.show();
			break;
		}
    }
	
	/**
	 * 监听返回键--返回上一页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the activity ends through OnBack and sets its result, instead
		// of by the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			OnBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
