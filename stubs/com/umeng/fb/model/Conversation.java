/*
 * Stand-in for Umeng feedback's com.umeng.fb.model.Conversation (not served). There is no Umeng
 * server: the conversation keeps what the user wrote in the app's preferences (so a later agent
 * sees it too), and a sync reports the replies not yet synced back to the listener as sent
 * (onSendUserReply); no developer replies ever arrive (onReceiveDevReply gets an empty list).
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private static final String TAG = "UmengFeedback";
	static final String PREFS = "umeng_feedback";
	private static final String KEY = "default_conversation";

	private final SharedPreferences mPrefs;

	public Conversation(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private JSONArray load() {
		try {
			return new JSONArray(mPrefs.getString(KEY, "[]"));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	public void addUserReply(String content) {
		try {
			JSONArray _all = load();
			JSONObject _r = new JSONObject();
			_r.put("content", content);
			_r.put("type", Reply.TYPE_USER_REPLY);
			_r.put("created_at", System.currentTimeMillis());
			_r.put("synced", false);
			_all.put(_r);
			mPrefs.edit().putString(KEY, _all.toString()).commit();
			Log.i(TAG, "user reply: " + content);
		} catch (Exception e) {
			Log.w(TAG, "addUserReply", e);
		}
	}

	/** Every reply of the conversation, oldest first. */
	public List<Reply> getReplyList() {
		List<Reply> _list = new ArrayList<Reply>();
		JSONArray _all = load();
		for (int i = 0; i < _all.length(); i++) {
			JSONObject _r = _all.optJSONObject(i);
			_list.add(new Reply(_r.optString("content"), _r.optString("type"), _r.optLong("created_at")));
		}
		return _list;
	}

	public void sync(SyncListener listener) {
		List<Reply> _sent = new ArrayList<Reply>();
		JSONArray _all = load();
		try {
			for (int i = 0; i < _all.length(); i++) {
				JSONObject _r = _all.getJSONObject(i);
				if (!_r.optBoolean("synced")) {
					_r.put("synced", true);
					_sent.add(new Reply(_r.optString("content"), _r.optString("type"), _r.optLong("created_at")));
				}
			}
			mPrefs.edit().putString(KEY, _all.toString()).commit();
		} catch (Exception e) {
			Log.w(TAG, "sync", e);
		}
		Log.i(TAG, "sync: " + _sent.size() + " sent");
		if (listener != null) {
			listener.onSendUserReply(_sent);
			listener.onReceiveDevReply(new ArrayList<Reply>());
		}
	}
}
