package com.sydavia.teamoa.control;

import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh helpers. The project only uses the test that tells whether a list is scrolled to
 * its very top (MemeberBriefListActivity shows its floating title once the list leaves the top).
 */
public class PullRefreshableView {

	/**
	 * True when the list shows its first row and that row is not scrolled up past the list's top
	 * padding; an empty list counts as on top.
	 */
	public static boolean IsListViewOnTop(ListView _list) {
		if (_list == null || _list.getCount() == 0 || _list.getChildCount() == 0)
			return true;
		if (_list.getFirstVisiblePosition() != 0)
			return false;
		View _first = _list.getChildAt(0);
		return _first.getTop() >= _list.getPaddingTop();
	}
}
