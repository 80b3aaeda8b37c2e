/*
 * Subclasses override OnAction. Invoke stores the argument and posts this object through its
 * DispatchInvoker, falling back to ShadingApp.Dispatcher when none was given and keeping it
 * afterwards.
 */
package com.sydavia.teamoa.util;

import com.sydavia.teamoa.data.ShadingApp;

/**
 * Dispatcher 用于线程之间的通信
 * */
public class IDispatcher {
	private DispatchInvoker invoker = null;
	public Object mArg = null;
	
	public IDispatcher() {
	}
	
	public IDispatcher(DispatchInvoker _invoker) {
		invoker = _invoker;
	}
	
	public void OnAction(Object _arg) {}
	
	public void OnAction() {}
	
	public void Invoke(Object _arg) {
		
		mArg = _arg;
		
		if (invoker != null) {
			invoker.Invoke(this);
		} else {
			invoker = ShadingApp.Dispatcher;
			invoker.Invoke(this);
		}
	}
}
