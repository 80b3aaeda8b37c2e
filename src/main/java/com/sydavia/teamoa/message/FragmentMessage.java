/*
 * Lists the logged-in user's cached messages in a swipe-to-delete list. RefreshData reads the
 * queue in the message service's MessageCache and either creates the MsgItemAdapter or feeds it
 * the current list, toggling an empty placeholder. Tapping a message marks it read, saves the
 * cache and queries the linked action; on success it opens ActionBriefActivity. Swiping reveals a
 * delete button that removes the message from the cache and its file, then refreshes this page and
 * mOwner.
 */
package com.sydavia.teamoa.message;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.action.ActionBriefActivity;
import com.sydavia.teamoa.control.swipemenulistview.SwipeMenu;
import com.sydavia.teamoa.control.swipemenulistview.SwipeMenuCreator;
import com.sydavia.teamoa.control.swipemenulistview.SwipeMenuItem;
import com.sydavia.teamoa.control.swipemenulistview.SwipeMenuListView;
import com.sydavia.teamoa.data.Action;
import com.sydavia.teamoa.data.ActionCache;
import com.sydavia.teamoa.data.Message;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.me.FragmentMePageBase;
import com.sydavia.teamoa.ui.HomeActivity;
import com.sydavia.teamoa.util.IDispatcher;

public class FragmentMessage extends FragmentMePageBase {
	static public int LayoutID = R.layout.fragment_message;;
	UserInfo mUserInfo = null;
	MsgItemAdapter mItemListAdapter = null;
	SwipeMenuListView InfoItemListView = null;

	protected int getLayoutId() {
		return LayoutID;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		InfoItemListView = (SwipeMenuListView) findViewById(R.id.MessageList);
		InfoItemListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						// The read flag is set before saving so the stored file records it. The
						// row's indicator is hidden directly instead of rebuilding the adapter.
						Message _message = mItemListAdapter.GetUserItem(i);
						_message.isReaded = true;
						OnMessageClick(_message);
						MsgItemAdapter.HideIndictor(view);
						//save
						MessageCache _msgCache = ShadingApp.Instance.GetMessageService().getMessageCache();
						// Saves the whole queue, with the new read flag, under the current user id
						// and team id.
						_msgCache.saveTo(UserInfo.LoginUserId(), TeamInfo.Instance._id);
						
						try
						{
							// Any failure here, such as a host that is not a HomeActivity, is
							// swallowed so the click still completes.
							HomeActivity _ha = (HomeActivity) getActivity();
							if (_ha != null)
							{
								_ha.OnMsgArrival();
							}
						}
						catch(Exception e)
						{
							
						}
						
					}
				});
		RefreshData();
		ShadingApp.setDefaultFont(InfoItemListView);
		

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Every row gets the same single red delete item, 90 dp wide, so it is the only menu
			// item, at index 0.
			@Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                		FragmentMessage.this.getContext());
                // set item background
                openItem.setBackground(new ColorDrawable(getResources().getColor(R.color.拒绝红色)
                		));
                // set item width
                openItem.setWidth(ShadingApp.Instance.dp2px(90));
                // set item title
                openItem.setTitle("删除" );
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

            }
        };
        // set creator
        InfoItemListView.setMenuCreator(creator);
        
        // step 2. listener item click event
        InfoItemListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                Message _message = mItemListAdapter.GetUserItem(position);
                
                // removeMessage deletes the first message with that id and saves the file itself,
                // so no separate saveTo is needed here.
                ShadingApp.Instance.GetMessageService().getMessageCache().removeMessage(_message._id,  UserInfo.LoginUserId(), TeamInfo.Instance._id);
                // Both the owner page and this list refresh only after the removal, so both read
                // the shorter queue.
                mOwner.RefreshData();
                RefreshData();
            }
        });
        
        // step 3. listener swipe event
        InfoItemListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

		InfoItemListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning false leaves long presses unconsumed.
						return false;
					}
				});
	}

	private void ShowAction(final String _actionId) {
		// Opens an action only if it is still in ActionCache and, for a personal event, its owner
		// is still a team member. Otherwise a short toast is shown and nothing starts.
		Action _action = ActionCache.Instance.FindAction(_actionId);
		if (_action == null) {
			Toast.makeText(this.getActivity(), "日程已经被删除", Toast.LENGTH_SHORT).show();
			return;
		} else if (_action.isPersonalEvent()) {
			UserInfo _userInfo = TeamInfo.Instance.FindMemeber(_action.Owner);
			if (_userInfo == null) {
				Toast.makeText(this.getActivity(), "日程发起者已经被删除", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}

		Intent intent = new Intent();
		intent.putExtra("ActionID", _actionId);
		intent.setClass(this.getActivity(), ActionBriefActivity.class);
		// Request code 1; the result handler below refreshes only when the result code is 1.
		startActivityForResult(intent, 1);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void OnMessageClick(Message _message) {
		// message types from 100 up refer to an action
		if (_message.MsgType >= Message.Action_Msg) {
			final String _ActionId = _message.TargetID;
			// The query sends the login echo token and delivers its Boolean result through
			// ShadingApp.Dispatcher. ShowAction then looks the action up in ActionCache.
			ActionCache.Instance.queryAction(UserInfo.LoginEchoToken(),
					_ActionId, new IDispatcher(ShadingApp.Dispatcher) {
						@Override
						public void OnAction(Object _arg) {
							// The callback argument must be a Boolean. Null would fail on
							// unboxing. A page left (detached) meanwhile opens nothing.
							boolean _result = (Boolean) _arg;
							if (_result && isAdded()) {
								ShowAction(_ActionId);
							}
						}

					});
		}
	}

	public void RefreshData() {
		MessageCache _msgCache = ShadingApp.Instance.GetMessageService().getMessageCache();
		
		// When the queue is empty the placeholder is shown, and an existing adapter gets the
		// empty list.
		if (_msgCache.MsgQueue.nMessage() > 0) {
			if (mItemListAdapter == null) {
				// The adapter gets the queue's own list object from getMessages, not a copy, so
				// later pushes and removals in MessageList change what it holds.
				mItemListAdapter = new MsgItemAdapter(this.getActivity(), _msgCache.MsgQueue.getMessages());
				InfoItemListView.setAdapter(mItemListAdapter);
			} else {
				mItemListAdapter.setData(_msgCache.MsgQueue.getMessages());
				mItemListAdapter.notifyDataSetChanged();
				mItemListAdapter.notifyDataSetInvalidated();
			}
			findViewById(R.id.PlaceHolder).setVisibility(View.GONE);
		} else {
			if (mItemListAdapter != null) mItemListAdapter.setData(_msgCache.MsgQueue.getMessages());
			findViewById(R.id.PlaceHolder).setVisibility(View.VISIBLE);
		}

		ShadingApp.setDefaultFont(InfoItemListView);
	}

	public void onActivityResult(int requestCode, int resultCode,
			Intent _argIntent) {
		super.onActivityResult(requestCode, resultCode, _argIntent);
		if (resultCode == 1) {
			RefreshData();
		}
	}
}
