/*
 * Carries IDispatcher callbacks onto the thread that created this object: Invoke wraps the
 * dispatcher in a Message, and the Handler calls it back there, passing its stored argument when
 * one is set.
 */
package com.sydavia.teamoa.util;

import android.os.Handler;
import android.os.Message;

public class DispatchInvoker {
	public Handler mHandler = new Handler();
	
	public DispatchInvoker() {
		mHandler = new Handler() {
		    public void handleMessage(Message msg) {
		    	onMessage(msg);
		        super.handleMessage(msg);
		    }
		};
	}
	
	public void Invoke(IDispatcher dispatcher) {
		Message _msg = Message.obtain();
		_msg.obj = dispatcher;
		mHandler.sendMessage(_msg);
	}
	
	protected void onMessage(Message msg) {
		IDispatcher _disp = (IDispatcher)msg.obj;
		if (_disp.mArg == null) {
			_disp.OnAction();
		} else {
			_disp.OnAction(_disp.mArg);
		}
	}
}
