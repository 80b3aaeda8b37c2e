/*
 * Shows the logged-in user's profile as a read-only list of title/value rows. onInitView finds the
 * list and calls RefreshData, which looks the current user up in TeamInfo and fills a fresh
 * MyInfoItemAdapter. The rows are contact, job, personal and private fields, split by blank spacer
 * rows and a privacy-warning row, and the adapter is then installed on the list. A result code of
 * 1 from a started activity rebuilds the list the same way.
 */
package com.sydavia.teamoa.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;

public class FragmentMyInfo extends FragmentMePageBase {
	static public int LayoutID = R.layout.fragment_my_info;;
	UserInfo mUserInfo = null;
	MyInfoItemAdapter mItemListAdapter = null;
	ListView InfoItemListView = null;

	protected int getLayoutId() {
		return LayoutID;
	}

	
	
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		InfoItemListView = (ListView) findViewById(R.id.InfoItemList);
		// Item clicks are accepted but do nothing, so the rows are display-only.
		InfoItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
			}
		});
		RefreshData();
	}

	public void RefreshData() {
		mUserInfo = TeamInfo.Instance.FindMemeber(UserInfo.LoginUserId());

		// A new adapter is built on every refresh, so rows never pile up across calls.
		mItemListAdapter = new MyInfoItemAdapter(this.getActivity());
		
		// add all data
		mItemListAdapter.add("电话", mUserInfo.Phone);
		mItemListAdapter.add("邮箱", mUserInfo.EMail);
		mItemListAdapter.add("QQ", mUserInfo.QQ);
		mItemListAdapter.addDurartion("入职时间", mUserInfo.JoinTeamTime);
		
		// Title may hold several roles separated by "|", and only the last one is shown: "A|B|C"
		// yields "C". A title made only of separators, such as "||", splits to an empty array and
		// falls back to the full Title.
		String[] jobDesc = mUserInfo.Title.split("\\|");
		if (jobDesc.length > 0)
		{
			mItemListAdapter.add("任职",  jobDesc[jobDesc.length - 1]);
		}else
		{
			mItemListAdapter.add("任职", mUserInfo.Title);
		}
		mItemListAdapter.add("参加工作",  mUserInfo.JoinJobTime);
		mItemListAdapter.add("入行时间",  mUserInfo.JoinProTime);
		mItemListAdapter.add("学历",  mUserInfo.Graduate);
		mItemListAdapter.add("文理科",  mUserInfo.GetArtSciene());
		
		mItemListAdapter.addSpace();
		
		mItemListAdapter.add("生日",  mUserInfo.BirthDay);
		mItemListAdapter.add("星座",  DateHelper.getStarSeat(mUserInfo.BirthDay));
		mItemListAdapter.add("婚否", mUserInfo.GetMarrage());
		mItemListAdapter.add("家乡", mUserInfo.HomeTown);
		
		mItemListAdapter.addSpace();
		
	    mItemListAdapter.addWarning();
		mItemListAdapter.add("住址", mUserInfo.GetAddres());
		mItemListAdapter.add("身份证号", mUserInfo.IDCardNo);
		mItemListAdapter.add("护照号", mUserInfo.Passport);
		
		mItemListAdapter.add("考勤统计", mUserInfo.Get考勤());

		InfoItemListView.setClickable(false);
		InfoItemListView.setAdapter(mItemListAdapter);
		

	}

	public void onActivityResult(int requestCode,
			int resultCode, Intent _argIntent) {
		super.onActivityResult(requestCode, resultCode, _argIntent);
		if (resultCode == 1)
		{
			RefreshData();
		}
	}
	private void OnBack() {
	}

	@Override
	public boolean isCanPullDown() {
		// Pull-down is allowed only while the first row is at the top of the list.
		return InfoItemListView.getFirstVisiblePosition() == 0;
	}

	@Override
	public boolean isCanPullUp() {
		return true;
	}

}
