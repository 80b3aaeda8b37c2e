/*
 * Contract for the message queue service: log in and out, expose the MessageCache, and register
 * listeners that are notified with or without the newly arrived Message.
 */
package com.sydavia.teamoa.message;

import com.sydavia.teamoa.data.Message;
import com.sydavia.teamoa.data.UserInfo;

public interface IMessageQueueService {
	boolean	onUserLogin(String _token, final UserInfo _userInfo,final String _teamId);
	boolean onUserLogout();
	public interface IMessageQueueListener {
		boolean OnMsgArrival();
		boolean OnMsgArrival(Message _newMsg);
	}
	MessageCache getMessageCache();
	void addListenner(IMessageQueueListener _listener);
	
	void removeListenner(IMessageQueueListener _listener);

}
