/*
 * Sends user feedback through the FeedbackAgent library. onCreate gets the agent and its default
 * conversation, starts a sync, and sets the current user's email as the "e-mail" contact on the
 * agent's user info; any failure there closes the screen. The commit button adds the typed text as
 * a user reply, syncs again and closes the screen. Both syncFeedback calls depend on
 * defaultConversation, so nothing can be sent unless onCreate completed without an exception.
 */
package com.sydavia.teamoa.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.ShadingApp;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.fragment.FeedbackFragment;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class FeedbackActivity extends Activity implements OnClickListener {
	TextView tvContent = null;
	private FeedbackAgent agent;
	private Conversation defaultConversation;
	private FeedbackFragment mFeedbackFragment;

	/**
	 * Starts a sync of the default conversation with a listener whose callbacks ignore both the
	 * sent user replies and the received developer replies, so nothing on this screen changes when
	 * the sync finishes.
	 */
	void syncFeedback() {
		SyncListener listener = new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
			}
		};
		defaultConversation.sync(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		AppHeaderView _header = (AppHeaderView) this.findViewById(R.id.Header);
		_header.setOnButtonClickEvent(this);

		tvContent = (TextView) findViewById(R.id.TextContent);
		try {
			agent = new FeedbackAgent(this);
			defaultConversation = agent.getDefaultConversation();
			
			// This must follow getDefaultConversation, because syncFeedback reads
			// defaultConversation; if that is null, the call throws and the catch below closes the
			// screen.
			this.syncFeedback();

			UserInfo info = agent.getUserInfo();
			if (info == null) {
				info = new UserInfo();
			}
			// Existing contact entries are kept. Only the "e-mail" key is set or overwritten with
			// the current user's address before the info is stored back on the agent.
			Map<String, String> contact = info.getContact();
			if (contact == null) {
				contact = new HashMap<String, String>();
			}
			String contact_info = com.sydavia.teamoa.data.UserInfo.CurrentUser().EMail;
			contact.put("e-mail", contact_info);
			info.setContact(contact);
			
			agent.setUserInfo(info);
		} catch (Exception _ex) {
			_ex.printStackTrace();
			// Any setup failure finishes the activity at once, so the submit path never runs
			// without an agent and a conversation.
			this.finish();
		}
		ShadingApp.setDefaultFont(this);
	}

	protected void onResume() {
		ShadingApp.Instance.mMainAvitity = this;

		super.onResume();
	}

	public void SubmitRespone() {
		String _content = tvContent.getText().toString();
		// Empty text only shows a toast and keeps the screen open. Otherwise the text is added as
		// a user reply, synced, and the screen closes.
		if (_content.length() == 0) {
			Toast.makeText(this.getApplicationContext(), "请说点啥",
					Toast.LENGTH_SHORT).show();
		} else {
			this.defaultConversation.addUserReply(tvContent.getText()
					.toString());
			this.syncFeedback();

			OnBack();
		}
	}

	public void Submit() {
		// If adding or syncing the reply throws, the exception is discarded before OnBack is
		// reached, so the screen stays open with its text.
		try {
			SubmitRespone();			
		} catch (Exception _ex) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BtnCancel) {
			OnBack();
		} 
		if (v.getId() == R.id.BtnCommit) {
			this.Submit();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OnBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void OnBack() {
		Intent _intent = new Intent();
		_intent.putExtra("RESULT", true);
		_intent.putExtra("WHERE", "Invite");
		FeedbackActivity.this.setResult(1, _intent);
		this.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

}
