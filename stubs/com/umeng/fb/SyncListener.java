/*
 * Stand-in for Umeng feedback's com.umeng.fb.SyncListener (not served): told, on a sync, which of
 * the user's replies were sent and which developer replies arrived.
 */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
	void onSendUserReply(List<Reply> replyList);

	void onReceiveDevReply(List<Reply> replyList);
}
