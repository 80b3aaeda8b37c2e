/*
 * Holds the user's messages newest first in a MessageList and stores them as JSON in app-private
 * storage. onGetMsg pushes new messages in; pages read and delete them through FindMessage,
 * removeMessage and hasNewMsg. loadFrom and saveTo use a file named from the team id and user id.
 */
package com.sydavia.teamoa.message;

import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.Message;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.UserInfo;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MessageCache {
	public MessageList MsgQueue = new MessageList();

	public Message FindMessage(String _id) {
		for (int i = 0; i < MsgQueue.nMessage(); i++) {
			Message message = MsgQueue.getMessage(i);
			if (message._id.equals(_id)) {
				return message;
			}
		}
		return null;
	}

	public void Clear() {
		MsgQueue.clearMessage();
	}

	/**
	 * Only MsgList is read in this class; onGetMsg iterates it, so it must be non-null.
	 */
	public class MsgListRespone {
		public ArrayList<Message> MsgList = null;
		public int Count = 0;
		public int result = 0;
		public String msg = "";
	}
	
	public void removeMessage(String _id, final String _userId, final String _teamId) {
		for (int i = 0; i < MsgQueue.nMessage(); i++) {
			Message _msg = MsgQueue.getMessage(i);
			if (_msg._id.equals(_id)) {
				
				MsgQueue.removeMessage(i);
				saveTo(_userId, _teamId);
				
				// Only the first message with a matching id is removed, and the file is rewritten
				// once.
				break;
			}
		}
	}
	
	public boolean hasNewMsg()
	{
		for (int i = 0; i <  MsgQueue.nMessage(); i++) {
			Message _msg =  MsgQueue.getMessage(i);
			if (!_msg.isReaded) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean onGetMsg(MsgListRespone _msgList) {
		
		// Each message is inserted at the front, so a batch [A, B, C] ends up as C, B, A at the
		// top of the queue.
		for (int i = 0; i < _msgList.MsgList.size(); i++) {
			Message _msg = _msgList.MsgList.get(i);
			MsgQueue.pushMessage(_msg);
		}
		
		return true;
		
	}

	public static class MessageList {
		private ArrayList<Message> _Messages = new ArrayList<Message>();

		public int nMessage() {
			return _Messages.size();
		}

		public void pushMessage(Message _msg) {
			if (_Messages == null) {
				_Messages = new ArrayList<Message>();
			}
			_Messages.add(0, _msg);// insert first
		}

		public Message getMessage(int idx) {
			return _Messages.get(idx);
		}

		public void removeMessage(int idx) {
			_Messages.remove(idx);
		}

		public ArrayList<Message> getMessages() {
			return _Messages;
		}
		
		public void clearMessage()
		{
			_Messages.clear();
		}
	}

	public void loadFrom(final UserInfo _usrInfo, final String _teamId) {
		try {
			// Any failure, such as a missing file or bad JSON, is swallowed and keeps the current
			// queue; a null parse result keeps it too.
			String _file = "msg_" + _teamId+ "-"  + _usrInfo._id + ".json";
			FileInputStream fis = ShadingApp.Instance.openFileInput(_file);
			String _content = DataHelper.ReadString(fis);

			Gson _gson = DataHelper.GetDeserializeGson();

			MessageList _list = _gson.fromJson(_content, MessageList.class);

			if (_list != null) {
				MsgQueue = _list;
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Only the in-memory queue is cleared here; the file keeps its contents until the next saveTo.
	 */
	public void clearAndSave(String _userid, String _teamId) {
		MsgQueue.clearMessage();
	}
	
	public void saveTo(String _userid, String _teamId) {

		try {

			String _file = "msg_" + _teamId+ "-"  + _userid + ".json";

			FileOutputStream fos = ShadingApp.Instance.openFileOutput(_file,
					ShadingApp.Instance.MODE_PRIVATE);

			Gson _gson = DataHelper.GetDeserializeGson();
			// Gson writes the queue's _Messages field as JSON, and getBytes uses the platform
			// default charset.
			String _content = _gson.toJson(MsgQueue);
			byte[] buff = _content.getBytes();
			fos.write(buff);
			fos.close();

		} catch (Exception e) {
		}
	}
}
