package com.sydavia.teamoa.control.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items a row shows when it is swiped open; a SwipeMenuCreator fills one per row.
 */
public class SwipeMenu {
	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	public SwipeMenuItem getMenuItem(int index) {
		return mItems.get(index);
	}
}
