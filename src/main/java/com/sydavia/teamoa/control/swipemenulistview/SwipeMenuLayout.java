package com.sydavia.teamoa.control.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row of SwipeMenuListView: the adapter's own row view over the menu buttons, which lie at
 * the right edge. Swiping left slides the row view aside to uncover them.
 */
public class SwipeMenuLayout extends FrameLayout {
	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	private int mPosition;
	private float mStartOffset = 0;
	private boolean mOpen = false;

	public SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
		super(contentView.getContext());
		mMenu = menu;
		Context _ctx = getContext();
		mMenuView = new LinearLayout(_ctx);
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			final int _index = i;
			SwipeMenuItem _item = menu.getMenuItem(i);
			TextView _btn = new TextView(_ctx);
			_btn.setText(_item.getTitle());
			_btn.setTextSize(_item.getTitleSize());
			_btn.setTextColor(_item.getTitleColor());
			_btn.setGravity(Gravity.CENTER);
			if (_item.getBackground() != null) {
				_btn.setBackground(_item.getBackground());
			}
			_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeMenu();
					listView.onMenuItemClick(mPosition, mMenu, _index);
				}
			});
			mMenuView.addView(_btn, new LinearLayout.LayoutParams(_item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mMenuView.setVisibility(View.INVISIBLE);
		addView(mMenuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		setContentView(contentView);
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public View getContentView() {
		return mContentView;
	}

	/** Puts a (new) row view on top of the menu. */
	public void setContentView(View contentView) {
		if (mContentView == contentView) {
			return;
		}
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		ViewGroup.LayoutParams _lp = contentView.getLayoutParams();
		int _h = (_lp != null && _lp.height > 0) ? _lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
		addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _h));
	}

	public SwipeMenu getMenu() {
		return mMenu;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public int getMenuWidth() {
		int _w = 0;
		for (SwipeMenuItem _item : mMenu.getMenuItems()) {
			_w += _item.getWidth();
		}
		return _w;
	}

	public boolean isOpen() {
		return mOpen;
	}

	/** A swipe starts from where the row is now. */
	public void startSwipe() {
		mStartOffset = mContentView.getTranslationX();
	}

	/** Follows the finger: _dx pixels from where the swipe started, negative to the left. */
	public void swipe(float _dx) {
		setOffset(Math.max(-getMenuWidth(), Math.min(0, mStartOffset + _dx)));
	}

	/** Ends a swipe: the menu stays open when more than half of it shows. */
	public void finishSwipe() {
		if (-mContentView.getTranslationX() > getMenuWidth() / 2f) {
			openMenu();
		} else {
			closeMenu();
		}
	}

	public void openMenu() {
		setOffset(-getMenuWidth());
		mOpen = true;
	}

	public void closeMenu() {
		setOffset(0);
		mOpen = false;
	}

	private void setOffset(float _x) {
		mContentView.setTranslationX(_x);
		// The buttons take touches only while they show, so a tap on a closed row stays a row tap.
		mMenuView.setVisibility(_x < 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
