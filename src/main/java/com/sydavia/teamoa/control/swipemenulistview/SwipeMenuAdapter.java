package com.sydavia.teamoa.control.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the list's adapter so each row comes inside a SwipeMenuLayout with its menu.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {
	private ListAdapter mAdapter;
	private SwipeMenuListView mListView;

	public SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
		mAdapter = adapter;
		mListView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout _layout;
		if (convertView instanceof SwipeMenuLayout) {
			_layout = (SwipeMenuLayout) convertView;
			_layout.closeMenu();
			_layout.setContentView(mAdapter.getView(position, _layout.getContentView(), parent));
		} else {
			View _content = mAdapter.getView(position, null, parent);
			SwipeMenu _menu = new SwipeMenu(parent.getContext());
			if (mListView.getMenuCreator() != null) {
				mListView.getMenuCreator().create(_menu);
			}
			_layout = new SwipeMenuLayout(_content, _menu, mListView);
		}
		_layout.setPosition(position);
		return _layout;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}
}
