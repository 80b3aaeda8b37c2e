/*
 * A list adapter that shows messages as rows. Each row has a type icon and title, an unread dot
 * and, for messages that need a reply, a status line. The adapter keeps its own copy of the
 * message list, and setData replaces that copy. Inflated rows cache their child views in a
 * ViewHolder tag and are reused. Status text comes from the ActionCache entry the message's
 * TargetID points to.
 */
package com.sydavia.teamoa.message;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.Action;
import com.sydavia.teamoa.data.ActionCache;
import com.sydavia.teamoa.data.Message;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;

import java.util.ArrayList;

public class MsgItemAdapter extends BaseAdapter {

	private ArrayList<Message> mItems = new ArrayList<Message>();
	private Activity mHostActivity = null;
	private LayoutInflater inflater;

	/**
	 * Copies the elements, so later changes to the caller's list do not affect rows until setData
	 * is called. The Message objects themselves are shared.
	 */
	public MsgItemAdapter(Activity context, ArrayList<Message> _items) {
		super();
		mHostActivity = context;
		inflater = LayoutInflater.from(mHostActivity);
		for (int i = 0; i < _items.size(); i++) {
			mItems.add(_items.get(i));
		}
	}

	/**
	 * Replaces the whole copy, then tells the list first that its data is invalid and then that it
	 * changed.
	 */
	public void setData(ArrayList<Message> _items) {
		mItems.clear();
		for (int i = 0; i < _items.size(); i++) {
			mItems.add(_items.get(i));
		}
		notifyDataSetInvalidated();
		this.notifyDataSetChanged();
	}

	/**
	 * Reads straight from the copy; an index out of range throws IndexOutOfBoundsException.
	 */
	public Message GetUserItem(int idx) {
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

	/**
	 * Lets callers hide the unread dot on an existing row. Layouts without the dot are ignored.
	 */
	public static void HideIndictor(View view) {
		ImageView MsgIndicator = (ImageView) view.findViewById(R.id.MsgIndicator);
		if (MsgIndicator != null) {
			MsgIndicator.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View getView(int position, View _oldView, ViewGroup parent) {
		int _idx = position;
		Message _item = mItems.get(_idx);
		ViewHolder holder;
		// The first inflate stores the looked-up views in the tag, and the default font is applied
		// only then. Recycled rows reuse both.
		if (_oldView == null) {
			_oldView = inflater.inflate(R.layout.item_msg_info, parent, false);
			holder = new ViewHolder();
			holder.Content = (TextView) _oldView.findViewById(R.id.Content);
			holder.Title = (TextView) _oldView.findViewById(R.id.Title);
			holder.Status = (TextView) _oldView.findViewById(R.id.Status);
			holder.ImgType0 = (ImageView) _oldView.findViewById(R.id.ImgType0);
			holder.ImgType1 = (ImageView) _oldView.findViewById(R.id.ImgType1);
			holder.ImgType2 = (ImageView) _oldView.findViewById(R.id.ImgType2);
			holder.ImgType3 = (ImageView) _oldView.findViewById(R.id.ImgType3);
			holder.ImgType4 = (ImageView) _oldView.findViewById(R.id.ImgType4);
			holder.ImgType5 = (ImageView) _oldView.findViewById(R.id.ImgType5);
			_oldView.setTag(holder);
			ShadingApp.setDefaultFont(_oldView);
		} else {
			holder = (ViewHolder) _oldView.getTag();
		}

		// A recycled row keeps the previous message's state. All six icons are hidden here, and
		// the type chain below shows exactly one.
		holder.Content.setVisibility(View.VISIBLE);
		holder.Title.setVisibility(View.VISIBLE);
		holder.ImgType0.setVisibility(View.GONE);
		holder.ImgType1.setVisibility(View.GONE);
		holder.ImgType2.setVisibility(View.GONE);
		holder.ImgType3.setVisibility(View.GONE);
		holder.ImgType4.setVisibility(View.GONE);
		holder.ImgType5.setVisibility(View.GONE);
		holder.Content.setText(_item.Content);

		// The dot is looked up on every call rather than kept in the holder, and a null result is
		// tolerated.
		ImageView MsgIndicator = (ImageView) _oldView
				.findViewById(R.id.MsgIndicator);
		if (_item.isReaded == true) {
			if (MsgIndicator != null) {
				MsgIndicator.setVisibility(View.INVISIBLE);
			}
		} else {
			if (MsgIndicator != null) {
				MsgIndicator.setVisibility(View.VISIBLE);
			}

		}
		// Uses the same type order as the service's notifications; ImgType5 is the fallback for
		// any other type.
		if (_item.MsgType == Message.Action_Overtime) {
			holder.ImgType0.setVisibility(View.VISIBLE);
			holder.Title.setText("加班");
		} else if (_item.MsgType == Message.Action_Leave) {
			holder.ImgType1.setVisibility(View.VISIBLE);
			holder.Title.setText("请假");
		} else if (_item.MsgType == Message.Action_Party) {
			holder.ImgType2.setVisibility(View.VISIBLE);
			holder.Title.setText("活动");
		} else if (_item.MsgType == Message.Action_Meeting) {
			holder.ImgType3.setVisibility(View.VISIBLE);
			holder.Title.setText("会议");
		} else if (_item.MsgType == Message.Action_Traval) {
			holder.ImgType4.setVisibility(View.VISIBLE);
			holder.Title.setText("出差");
		} else {
			holder.ImgType5.setVisibility(View.VISIBLE);
			holder.Title.setText("提醒");
		}
		if (_item.NeedRespone) {
			// A recycled row may have had its status hidden, or show another message's status
			holder.Status.setVisibility(View.VISIBLE);
			holder.Status.setText("");
			if (_item.MsgType >= Message.Action_Msg) {
				String _ActionId = _item.TargetID;
				Action _action = ActionCache.Instance.FindAction(_ActionId);
				// An action missing from the cache is shown as waiting for confirmation.
				if (_action == null) {
					holder.Status.setText("等待确认");
					holder.Status.setTextColor(mHostActivity.getResources()
							.getColor(R.color.拒绝红色));
				} else if (_action.isPersonalEvent()) {
					// Personal events use Approved: -1 rejected, 1 approved, 0 waiting. Any other
					// value leaves the status text empty.
					if (_action.Approved == -1) {
						holder.Status.setText("已拒绝");
						holder.Status.setTextColor(mHostActivity.getResources()
								.getColor(R.color.拒绝红色));
					} else if (_action.Approved == 1) {
						holder.Status.setText("已批准");
						holder.Status.setTextColor(mHostActivity.getResources()
								.getColor(R.color.浅灰色字体));
					} else if (_action.Approved == 0) {
						holder.Status.setText("等待确认");
						holder.Status.setTextColor(mHostActivity.getResources()
								.getColor(R.color.拒绝红色));
					}
				} else {
					// Other actions are judged by the logged-in member's own answer from
					// IsAccepted, with the same -1, 1 and 0 meanings.
					UserInfo _me = TeamInfo.Instance.FindMemeber(UserInfo
							.LoginUserId());
					int _accept = _action.IsAccepted(_me);
					if (_accept == 1) {
						holder.Status.setText("已同意");
						holder.Status.setTextColor(mHostActivity.getResources()
								.getColor(R.color.浅灰色字体));
					} else if (_accept == -1) {
						holder.Status.setText("已拒绝");
						holder.Status.setTextColor(mHostActivity.getResources()
								.getColor(R.color.拒绝红色));
					} else if (_accept == 0) {
						holder.Status.setText("等待确认");
						holder.Status.setTextColor(mHostActivity.getResources()
								.getColor(R.color.拒绝红色));
					}

				}
			}
		} else {
			// Hidden rather than cleared, because a recycled row may still show another message's
			// status.
			holder.Status.setVisibility(View.GONE);
		}
		return _oldView;
	}

	/**
	 * Holds a row's child views so getView skips findViewById on recycled rows. The six images are
	 * the per-type icons, in the order of the type chain.
	 */
	public class ViewHolder {
		public ImageView ImgType0 = null;
		public ImageView ImgType1 = null;
		public ImageView ImgType2 = null;
		public ImageView ImgType3 = null;
		public ImageView ImgType4 = null;
		public ImageView ImgType5 = null;
		public TextView Content = null;
		public TextView Title = null;
		public TextView Status = null;

	}

}
