/*
 * Shows the current user's actions of one type, taken from the "ActionType" intent extra, loaded
 * from ActionCache and listed in the reverse of the order the cache returns. Party and meeting
 * lists use a group adapter that shows members and a confirmation count. Every other type uses a
 * personal adapter that shows the title, day count, date range and approval state. Tapping a row
 * opens ActionBriefActivity, and the new button opens NewActionctivity. Any result coming back
 * triggers RefreshData, which rebuilds the list from the cache.
 */
package com.sydavia.teamoa.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.action.ActionBriefActivity;
import com.sydavia.teamoa.action.NewActionctivity;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.Action;
import com.sydavia.teamoa.data.ActionCache;
import com.sydavia.teamoa.data.ObjectSelect;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.uitool.UiHelper;
import com.sydavia.teamoa.user.MemeberListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ActionCatListActivity extends Activity implements View.OnClickListener {
	ListView mActionView = null;
	PartyActionItemAdapter mPartyViewAdaptor = null;
	PersonalActionItemAdapter mPersonalAdaptor = null;
	/**
	 * Set once in onCreate, defaulting to 0 when the extra is missing. It picks the header title
	 * and the adapter, and it is the type passed on when a new action is created.
	 */
	int mActionType = 0;
	private boolean IsDirty = false;

	@Override
	protected void onResume() {
		// Registers this activity as the app's current one on each resume, including the return
		// from a child screen.
		ShadingApp.Instance.mMainAvitity = this;
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_cat);
		mActionType = getIntent().getIntExtra("ActionType", 0);
		mActionView = (ListView) findViewById(R.id.ActionList);
		((AppHeaderView) findViewById(R.id.Header))
				.setOnButtonClickEvent(this);
		((AppHeaderView) findViewById(R.id.Header)).setCommit("");

		// A type that matches none of these checks leaves the header title as the layout set it.
		if (mActionType == Action.Party) {
			((AppHeaderView) findViewById(R.id.Header)).setTitle("活动");
		}

		if (mActionType == Action.Meeting) {
			((AppHeaderView) findViewById(R.id.Header)).setTitle("会议");
		}

		if (mActionType == Action.Leave) {
			((AppHeaderView) findViewById(R.id.Header)).setTitle("请假");
		}

		if (mActionType == Action.Overtime) {
			((AppHeaderView) findViewById(R.id.Header)).setTitle("加班");
		}

		if (mActionType == Action.Traval) {
			((AppHeaderView) findViewById(R.id.Header)).setTitle("出差");
		}

		// Must run after mActionView is found, because RefreshData sets the adapter on it.
		RefreshData();

		mActionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				Action _action = null;
				// mActionType never changes after onCreate, so only one of the two adapters is
				// ever created. A non-null party adapter therefore means the rows are party or
				// meeting actions.
				if (mPartyViewAdaptor != null) {
					_action = mPartyViewAdaptor.GetUserItem(position);
				} else {
					_action = mPersonalAdaptor.GetUserItem(position);
				}

				// Rows whose action has an empty id are ignored and open nothing.
				if (_action == null || _action._id.length() == 0) {

				} else {
					Intent intent = new Intent();
					intent.putExtra("ActionID", _action._id);
					intent.setClass(ActionCatListActivity.this,
							ActionBriefActivity.class);
					// Request code 1 is not checked on return; onActivityResult reloads for every
					// result.
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent _argIntent) {
		super.onActivityResult(requestCode, resultCode, _argIntent);
		// Reloads whatever the request and result codes are, so an action edited or added in a
		// child screen shows up when the user comes back.
		RefreshData();
	}

	private void RefreshData() {
		// Passes the moment of the refresh as the date, so each reload queries with a fresh time.
		ArrayList<Action> actions = ActionCache.Instance.FindMyActionByType(
				mActionType, new Date());
		// Reverses the returned list in place before it is handed to an adapter.
		Collections.reverse(actions);
		// The new button's listener is set again on every refresh, which replaces the earlier one
		// with the same handler.
		findViewById(R.id.BtnNew).setOnClickListener(this);

		// An empty result shows the placeholder, but the list still gets an adapter with zero
		// rows.
		if (actions.size() == 0) {
			findViewById(R.id.PlaceHolder).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.PlaceHolder).setVisibility(View.GONE);
		}

		// Builds a new adapter on each refresh instead of calling setData on the existing one.
		if (mActionType == Action.Party || mActionType == Action.Meeting) {
			mPartyViewAdaptor = new PartyActionItemAdapter(this, actions);
			mActionView.setAdapter(mPartyViewAdaptor);
		} else {
			mPersonalAdaptor = new PersonalActionItemAdapter(this, actions);
			mActionView.setAdapter(mPersonalAdaptor);
		}

		ShadingApp.setDefaultFont(this);
	}

	private void OnCommit() {
	}

	/**
	 * Returns result code 1 with RESULT set to false, then plays the slide-out-to-right animation.
	 */
	private void OnCancel() {
		Intent intent = new Intent();
		intent.putExtra("RESULT", false);
		setResult(1, intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * The list's own type is passed as "Type", so the new action screen starts on the category
	 * being viewed.
	 */
	private void OnNewAction(int _type) {
		Intent intent = new Intent();
		intent.putExtra("Type", _type);
		intent.setClass(this, NewActionctivity.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnNew:
			OnNewAction(mActionType);
			break;
		case R.id.BtnCancel:
			OnCancel();
			break;
		case R.id.BtnCommit:
			OnCommit();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bExtHandled = false;
		// The back key is consumed here and never reaches super.onKeyDown. Other keys fall through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!IsDirty) {
				OnCancel();
			} else {
				OnCommit();
			}

			bExtHandled = true;
		} else {
			bExtHandled = super.onKeyDown(keyCode, event);
		}

		return bExtHandled;
	}

	/**
	 * Binds party and meeting actions to group rows. Each row holds a nested grid of members and a
	 * count of how many have confirmed.
	 */
	public class PartyActionItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<Action> mItems = null;
		private Activity mHostActivity = null;

		public PartyActionItemAdapter(Activity context, ArrayList<Action> _items) {
			mHostActivity = context;
			inflater = LayoutInflater.from(mHostActivity);
			mItems = _items;
		}

		public void setData(ArrayList<Action> _items) {
			mItems = _items;
			notifyDataSetChanged();
		}

		/**
		 * Callers use this instead of getItem, which returns null. An index outside the list
		 * throws IndexOutOfBoundsException.
		 */
		public Action GetUserItem(int idx) {
			return mItems.get(idx);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int _idx = position;

			Action _item = mItems.get(_idx);
			View view = convertView;
			ViewHolder holder;
			// Holder pattern: child views are looked up and the font is applied only when a row is
			// first inflated. Recycled rows reuse the holder stored in the tag.
			if (view == null) {
				view = inflater.inflate(R.layout.item_group_action_info,
						parent, false);
				holder = new ViewHolder();
				holder.Content = (TextView) view
						.findViewById(R.id.TextContent);
				holder.Title = (TextView) view.findViewById(R.id.TextTitle);
				holder.Status = (TextView) view.findViewById(R.id.TextStatus);
				holder.MemeberView = (GridView) view
						.findViewById(R.id.MemeberList);
				view.setTag(holder);
				ShadingApp.setDefaultFont(view);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Rebuilt on every bind. Each member's user comes from TeamInfo, and its accepted flag
			// becomes the item status. An action with no members gives an empty grid.
			ArrayList<ObjectSelect.MemeberItem> MemeberList = new ArrayList<ObjectSelect.MemeberItem>();
			if (_item.Members != null && _item.Members.size() > 0) {
				for (int i = 0; i < _item.Members.size(); i++) {
					Action.ActionMemeber _memeber = _item.Members.get(i);
					UserInfo _user = TeamInfo.Instance
							.FindMemeber(_memeber.MemberID);

					ObjectSelect.MemeberItem _mItem = new ObjectSelect.MemeberItem();
					_mItem.mStatus = _memeber.Accepted;
					_mItem.mItemSelect = false;
					_mItem.mUserInfo = _user;
					MemeberList.add(_mItem);
				}
			}

			// A new member adapter is created per bind with status display turned on, so recycled
			// rows never show a previous action's members.
			MemeberListAdapter mMemberListAdapter = new MemeberListAdapter(
					mHostActivity, MemeberList, false, false, false);
			mMemberListAdapter.IsShowStatus = true;
			holder.MemeberView.setAdapter(mMemberListAdapter);
			// Resizes the nested grid from its children, passing 6 to the helper.
			UiHelper.setGridViewHeightBasedOnChildren(holder.MemeberView, 6);

			holder.Content.setVisibility(View.VISIBLE);
			holder.Title.setVisibility(View.VISIBLE);
			holder.Title.setText(_item.Title);
			holder.Content.setText(_item.Content);

			// Example: with 5 members and 3 accepted, the status reads "3人已确认/5人". With no
			// members, nTotal is 0, so the all-confirmed text appears whenever nMemeberAccepted
			// returns 0.
			int nTotal = _item.Members == null ? 0 : _item.Members.size();
			int nAccepted = _item.nMemeberAccepted();

			holder.Status.setVisibility(View.VISIBLE);
			if (nAccepted == nTotal) {
				holder.Status.setText("全部参与者都已确认/" + nTotal + "人");
			} else {
				holder.Status.setText(nAccepted + "人已确认/" + nTotal + "人");
			}

			return view;
		}

		public class ViewHolder {
			public TextView Content = null;
			public TextView Title = null;
			public TextView Status = null;
			public GridView MemeberView = null;
		}
	}

	/**
	 * Binds leave, overtime and travel actions, and any other non-group type, to single-person
	 * rows showing approval state.
	 */
	public class PersonalActionItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<Action> mItems = null;
		private Activity mHostActivity = null;

		public PersonalActionItemAdapter(Activity context,
				ArrayList<Action> _items) {
			mHostActivity = context;
			inflater = LayoutInflater.from(mHostActivity);
			mItems = _items;
		}

		public void setData(ArrayList<Action> _items) {
			mItems = _items;
			notifyDataSetChanged();
		}

		public Action GetUserItem(int idx) {
			return mItems.get(idx);
		}

		@Override
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int _idx = position;

			Action _item = mItems.get(_idx);
			View view = convertView;
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.item_personal_action_info,
						parent, false);
				holder = new ViewHolder();
				holder.Content = (TextView) view
						.findViewById(R.id.TextContent);
				holder.Title = (TextView) view.findViewById(R.id.TextTitle);
				holder.Status = (TextView) view.findViewById(R.id.TextStatus);
				holder.TextDate = (TextView) view.findViewById(R.id.TextDate);

				view.setTag(holder);
				ShadingApp.setDefaultFont(view);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.Content.setVisibility(View.VISIBLE);
			holder.Title.setVisibility(View.VISIBLE);

			// Example: a 3-day leave becomes "请假3天". A type other than these three keeps the bare
			// "3天".
			String _Title = _item.GetTotalDays() + "天";
			if (_item.ActType == Action.Leave)
				_Title = "请假" + _Title;

			if (_item.ActType == Action.Overtime)
				_Title = "加班" + _Title;

			if (_item.ActType == Action.Traval)
				_Title = "出差" + _Title;

			holder.Content.setVisibility(View.VISIBLE);
			holder.Title.setVisibility(View.VISIBLE);
			holder.Title.setText(_Title);
			holder.Content.setText(_item.Content);

			// Only 1, 0 and -1 are handled. Any other value leaves the status text and color from
			// the layout or from the row's previous use.
			int nAccepted = _item.Approved;

			holder.Status.setVisibility(View.VISIBLE);
			if (nAccepted == 1) {
				holder.Status.setText("已确认");
				// Confirmed items are shown in grey, while pending and rejected ones use the red
				// resource.
				holder.Status.setTextColor(0xff999999);
			} else if (nAccepted == 0) {
				holder.Status.setTextColor(mHostActivity.getResources()
						.getColor(R.color.拒绝红色));
				holder.Status.setText("未确认");
			} else if (nAccepted == -1) {
				holder.Status.setTextColor(mHostActivity.getResources()
						.getColor(R.color.拒绝红色));
				holder.Status.setText("已拒绝");
			}

			// Holds the action's duration description from GetDurationDesc, set on every bind, so
			// recycled rows never keep an old date.
			holder.TextDate.setText(_item.GetDurationDesc());
			return view;
		}

		public class ViewHolder {
			public TextView Content = null;
			public TextView Title = null;
			public TextView Status = null;
			public TextView TextDate = null;
		}
	}
}
