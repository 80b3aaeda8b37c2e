/*
 * Base for home-page fragments. Subclasses set mRootView, and showMsgIndicator shows or hides the
 * MsgIndicator view according to whether the message cache reports new messages; it does nothing
 * when the layout has no such view.
 */
package com.sydavia.teamoa.ui;

import android.support.v4.app.Fragment;
import android.view.View;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.ShadingApp;

public class FragmentHomeBase extends Fragment{

	protected View mRootView = null;
	
	public void showMsgIndicator() {
		if (findViewById(R.id.MsgIndicator) != null) {
			if (ShadingApp.Instance.GetMessageService().getMessageCache().hasNewMsg()) {
				findViewById(R.id.MsgIndicator).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.MsgIndicator).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Requires a subclass to have set mRootView first; while it is null this throws
	 * NullPointerException.
	 */
	public View findViewById(int _id) {
		return mRootView.findViewById(_id);
	}
	
}
