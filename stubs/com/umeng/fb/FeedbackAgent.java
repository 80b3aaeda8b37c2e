/*
 * Stand-in for Umeng feedback's com.umeng.fb.FeedbackAgent (not served): gives the default
 * conversation and keeps the user's contact info in the app's preferences (null until set).
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {
	private static final String KEY_CONTACT = "user_contact";
	private final Context mContext;
	private final SharedPreferences mPrefs;

	public FeedbackAgent(Context context) {
		mContext = context.getApplicationContext();
		mPrefs = mContext.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
	}

	public Conversation getDefaultConversation() {
		return new Conversation(mContext);
	}

	public UserInfo getUserInfo() {
		String _json = mPrefs.getString(KEY_CONTACT, null);
		if (_json == null) {
			return null;
		}
		UserInfo _info = new UserInfo();
		try {
			JSONObject _o = new JSONObject(_json);
			Map<String, String> _contact = new HashMap<String, String>();
			Iterator<String> _keys = _o.keys();
			while (_keys.hasNext()) {
				String _k = _keys.next();
				_contact.put(_k, _o.optString(_k));
			}
			_info.setContact(_contact);
		} catch (Exception e) {
			// an unreadable entry counts as no contact
		}
		return _info;
	}

	public void setUserInfo(UserInfo info) {
		JSONObject _o = new JSONObject();
		if (info != null && info.getContact() != null) {
			for (Map.Entry<String, String> _e : info.getContact().entrySet()) {
				try {
					_o.put(_e.getKey(), _e.getValue());
				} catch (Exception e) {
					// skip a bad entry
				}
			}
		}
		mPrefs.edit().putString(KEY_CONTACT, _o.toString()).commit();
	}
}
