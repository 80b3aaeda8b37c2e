/*
 * An Android bound service that, while a user is logged in, asks the server for new messages every
 * five seconds from a background thread. Replies are merged into a MessageCache and saved on the
 * app dispatcher. Registered listeners are then offered each message. When no listener takes the
 * arrival, one system notification is built per message. Clients use the binder to start and end
 * the session, read the cache and register listeners. Login loads the saved queue before polling
 * has anything to do.
 */
package com.sydavia.teamoa.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.Message;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.ui.HomeActivity;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageQueueService extends Service {
	/**
	 * Returned by onBind; its login and logout calls set the flag that queryMessage checks on
	 * every tick.
	 */
	public class ServiceBinder extends Binder implements IMessageQueueService {
		@Override
		public boolean onUserLogin(String _login, UserInfo _user,String _teamId) {
			IsUserLogin = true;
			UserID = _user._id;
			mMsgQueue.loadFrom(_user,_teamId);
			if (mMsgQueue.MsgQueue.nMessage() > 0) {
				NotifyMessageArrival();
			}
			return true;
		}

		@Override
		public boolean onUserLogout() {
			// Once the flag is false, the next tick posts nothing; only the in-memory cache is
			// emptied.
			IsUserLogin = false;
			mMsgQueue.Clear();
			return true;
		}

		@Override
		public MessageCache getMessageCache() {
			return mMsgQueue;
		}

		@Override
		public void addListenner(IMessageQueueListener l) {
			// Listeners are compared by identity, so registering the same object twice still gives
			// one callback per event.
			for (int i = 0; i < mEventSinks.size(); i++) {
				if (mEventSinks.get(i) == l) {
					return;
				}
			}
			mEventSinks.add(l);
		}

		@Override
		public void removeListenner(IMessageQueueListener l) {
			// Removes only the first identical entry and leaves the rest of the list in order.
			for (int i = 0; i < mEventSinks.size(); i++) {
				if (mEventSinks.get(i) == l) {
					mEventSinks.remove(i);
					break;
				}
			}
		}

	}

	/**
	 * Every notification uses this one id, so each new one replaces the previous one in the tray
	 * instead of stacking.
	 */
	public static final int NOTIFYCATION_ID = 2011232;
	ArrayList<IMessageQueueService.IMessageQueueListener> mEventSinks = new ArrayList<IMessageQueueService.IMessageQueueListener>();
	private ServiceBinder serviceBinder = new ServiceBinder();
	/**
	 * Asks listeners in registration order and stops at the first one that returns true. The
	 * result is false when the list is empty or no listener consumes the arrival.
	 */
	private boolean NotifyMessageArrival() {
		
		boolean ret;
		for (int i = 0; i < mEventSinks.size(); i++) {
			IMessageQueueService.IMessageQueueListener l = mEventSinks.get(i);
			ret = l.OnMsgArrival();
			if (ret == true) {
				return true;
			}
		}

		return false;
	}

	private boolean NotifyMessageArrival(Message _msg) {
		
		boolean ret;
		for (int i = 0; i < mEventSinks.size(); i++) {
			IMessageQueueService.IMessageQueueListener l = mEventSinks.get(i);
			ret = l.OnMsgArrival(_msg);
			if (ret == true) {
				return true;
			}
		}

		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}

	NotificationManager mNotificationManager = null;
	NotificationCompat.Builder mBuilder = null;

	@Override
	public void onCreate() {

		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		// Polls the server for new messages every 5 seconds until destroyed
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The flag is checked only after each sleep and tick. If onDestroy runs mid-sleep,
				// one more OnTick still happens before the loop exits.
				while (threadDisable == false) {
					try {
						Thread.sleep(5000);
						OnTick();
					} catch (InterruptedException e) {
					}
				}

			}
		}).start();
	}

	protected void OnTick() {
		queryMessage();
	}

	private MessageCache mMsgQueue = new MessageCache();
	private String UserID = "";
	private boolean IsUserLogin = false;

	/**
	 * Builds a launcher intent for HomeActivity with an extra marking where it came from. Request
	 * code 1 is fixed, so every notification shares one PendingIntent slot, and the flags decide
	 * whether it is reused or updated.
	 */
	public PendingIntent getDefalutIntent(int flags) {
		ComponentName cmpName = new ComponentName(getPackageName(),
				HomeActivity.class.getName());
		// 指定待启动Activity
		Intent appIntent = new Intent(Intent.ACTION_MAIN);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// 指定需要启动的Activity组件
		appIntent.setComponent(cmpName);
		appIntent.putExtra("WHRER", "NOTIFICATION");
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent pendingIntent = PendingIntent
				.getActivity(this, 1, appIntent, flags);
		return pendingIntent;
	}

	/**
	 * A reply with a nonzero result code returns false and leaves the cache alone. Build runs on
	 * every message before any of them reaches the dispatcher. An empty list returns true with
	 * nothing dispatched.
	 */
	private boolean onGetMsg(String _respone) {
		DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_respone);
		if (_error.result != 0) {
			return false;
		}

		Gson _gson = DataHelper.GetDeserializeGson();
		final MessageCache.MsgListRespone _msgList = _gson.fromJson(_respone,
				MessageCache.MsgListRespone.class);
		for (int i = 0; i < _msgList.MsgList.size(); i++) {
			_msgList.MsgList.get(i).Build();
		}
		if (_msgList.MsgList.size() > 0) {
			// The queue, its saving and the listener callbacks go through the app dispatcher
			// instead of running on the polling thread, so the list the screens read and logout
			// clears changes only on that thread.
			ShadingApp.Dispatcher.Invoke(new IDispatcher() {

				@Override
				public void OnAction() {
					mMsgQueue.onGetMsg(_msgList);
					try {
						// Saving comes after the merge; a failed save does not stop listeners
						// being notified.
						mMsgQueue.saveTo(UserID,TeamInfo.Instance._id);
					} catch (Exception e) {
					}
					NotifyMsg(_msgList);
				}

			});
		}
		return true;
	}

	/**
	 * Each message first goes to the listeners one at a time, then the general arrival call goes
	 * out. Notifications are posted only if no listener consumes that call. Example: with no
	 * consumer, the list [A, kick-out, C] posts A, then the kick-out replaces it under the same
	 * id. The queue is then cleared and C is never posted.
	 */
	private void NotifyMsg(MessageCache.MsgListRespone _msgList) {
		for (int i = 0; i < _msgList.MsgList.size(); i++) {
			Message _msg = _msgList.MsgList.get(i);
			NotifyMessageArrival(_msg);
		}

		if (!NotifyMessageArrival()) {
			for (int i = 0; i < _msgList.MsgList.size(); i++) {
				Message _msg = _msgList.MsgList.get(i);
				BuildMsgNotify(_msg);
				if (_msg.IsKickOutMsg == true) {
					mMsgQueue.MsgQueue.clearMessage();
					break;
				}
			}

		}

	}

	/**
	 * Picks the icon and title from MsgType; any type not matched gets the announce icon. mBuilder
	 * is one shared builder, so every field is set again on each call.
	 */
	public void BuildMsgNotify(Message _item) {
		int _iconId;
		String _title;
		String _content = _item.Content;
		if (_item.MsgType == Message.Action_Overtime) {
			_iconId = R.drawable.icon_jiaban;
			_title = "加班";

		} else if (_item.MsgType == Message.Action_Leave) {
			_iconId = R.drawable.icon_off;
			_title = "请假";

		} else if (_item.MsgType == Message.Action_Party) {
			_iconId = R.drawable.icon_activity;
			_title = "活动";

		} else if (_item.MsgType == Message.Action_Meeting) {
			_iconId = R.drawable.icon_meeting;
			_title = "会议";
		} else if (_item.MsgType == Message.Action_Traval) {
			_iconId = R.drawable.icon_chuchai;
			_title = "出差";
		} else {
			_iconId = R.drawable.icon_announce;
			_title = "提醒";
		}

		mBuilder.setContentTitle(_title).setContentText(_content)
				.setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
				.setTicker(_content).setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true)
				.setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(_iconId);
		Notification notification = mBuilder.build();
		// Assigning here replaces whatever flags build produced, leaving only auto-cancel.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(NOTIFYCATION_ID, notification);
	}

	/**
	 * Runs on the polling thread and does nothing without a login or a non-empty echo token.
	 * Exceptions are caught here because the loop in onCreate catches only InterruptedException.
	 */
	public void queryMessage() {
		if (IsUserLogin == true) {
			String _loginToken = UserInfo.LoginEchoToken();
			if (_loginToken == null || _loginToken.length() == 0) {
				return;
			}
			String postString;
			String _respone;
			try {
			JSONObject _params = new JSONObject();
			_params.put("EchoToken", _loginToken);
			_params.put("Taken", true);
			postString = _params.toString();
			_respone = HttpPostUtil.Instance.SyncInvoke("getMsg", postString,
					null);
		
				onGetMsg(_respone);
			
			}
			catch (Exception e) {
			
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is volatile so the polling thread sees this write.
		threadDisable = true;
		Log.v("CountService", "on destroy");
	}

	private volatile boolean threadDisable;

}
