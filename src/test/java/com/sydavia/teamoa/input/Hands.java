/*
 * Drives Robolectric screens the way a finger would. touch sends a down and an up near a view's
 * on-screen centre, then advances the main looper so that delayed clicks fire. tap scrolls a view
 * into sight before touching it, tapText finds a text on the top screen or its showing dialog, and
 * turn steps a WheelView one row per touch. rows reads a whole list by scrolling through it. Every
 * step ends with AppHost.pump, so the next lookup sees the settled layout.
 */
package com.sydavia.teamoa.input;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydavia.teamoa.AppHost;

/** What a person's hands do on the pickers and lists of these screens, for the job tests. */
public class Hands {
	/** Touches the view at its centre moved by _dy pixels, in its own window (down and up). */
	public static void touch(AppHost _host, View _v, float _dy) {
		Rect _r = new Rect();
		// A view that is not shown or is clipped away fails here, rather than receiving a touch
		// that would land on whatever lies at that point.
		if (!_v.isShown() || !_v.getGlobalVisibleRect(_r) || _r.isEmpty()) {
			throw new AssertionError("not on screen: " + _v);
		}
		long _t = SystemClock.uptimeMillis();
		// Both events share the down time _t, and the up follows 50 ms later, so together they
		// form one short press. _dy shifts the point vertically, which turn uses to hit the row
		// above or below the middle.
		MotionEvent _down = MotionEvent.obtain(_t, _t, MotionEvent.ACTION_DOWN, _r.exactCenterX(), _r.exactCenterY() + _dy, 0);
		MotionEvent _up = MotionEvent.obtain(_t, _t + 50, MotionEvent.ACTION_UP, _r.exactCenterX(), _r.exactCenterY() + _dy, 0);
		View _root = _v.getRootView();
		// A view in the activity's own window goes through Activity.dispatchTouchEvent. A view in
		// another window, such as a dialog, receives the events at its own root view.
		if (_root == _host.top().getWindow().getDecorView()) {
			_host.top().dispatchTouchEvent(_down);
			_host.top().dispatchTouchEvent(_up);
		} else {
			_root.dispatchTouchEvent(_down);
			_root.dispatchTouchEvent(_up);
		}
		// a list's item click comes after the pressed-state time
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		_host.pump();
	}

	/** A tap on this very view (a list row, an editable row): scrolled into sight, then touched at its centre. */
	public static void tap(AppHost _host, View _v) {
		_v.requestRectangleOnScreen(new Rect(0, 0, _v.getWidth(), _v.getHeight()), true);
		_host.pump();
		touch(_host, _v, 0);
	}

	/** Taps the visible text _text on the top screen or its dialog. */
	public static void tapText(AppHost _host, String _text) {
		// A match on the latest showing dialog replaces the screen's match. If neither has the
		// text, the error lists every text on the screen.
		TextView _v = AppHost.findText(_host.top().getWindow().getDecorView(), _text);
		android.app.Dialog _d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (_d != null && _d.isShowing() && AppHost.findText(_d.getWindow().getDecorView(), _text) != null) {
			_v = AppHost.findText(_d.getWindow().getDecorView(), _text);
		}
		if (_v == null) {
			throw new AssertionError("no text " + _text + " on " + _host.top() + ": " + _host.texts());
		}
		tap(_host, _v);
	}

	/** Turns the wheel, one row per tap above or below its middle, until _text is in the middle. */
	public static void turn(AppHost _host, WheelView _wheel, String _text) {
		// Takes the wheel to show five rows, so one row is a fifth of its height. It first tries
		// touches one row below the middle, then one row above, so a row on either side of the
		// start is reached.
		float _row = _wheel.getHeight() / 5f;
		for (int _dir : new int[] {1, -1}) {
			for (int i = 0; i < 200 && !_text.equals(_wheel.getSelectedText()); i++) {
				int _before = _wheel.getSelected();
				touch(_host, _wheel, _dir * _row);
				// An unchanged selection means this direction has hit the wheel's end, so the loop
				// switches direction. It also gives up after 200 touches.
				if (_wheel.getSelected() == _before) {
					break;
				}
			}
		}
		if (!_text.equals(_wheel.getSelectedText())) {
			throw new AssertionError("no row " + _text + " on the wheel (stops at " + _wheel.getSelectedText() + ")");
		}
	}

	/** Every row of the list as a person reads it while scrolling it through: each row's visible texts joined by " ". */
	public static java.util.List<String> rows(AppHost _host, android.widget.AbsListView _list) {
		// Keyed by adapter position, so a row seen at several scroll positions is stored once and
		// the rows come out in list order. The latest reading of a row wins.
		java.util.TreeMap<Integer, String> _rows = new java.util.TreeMap<Integer, String>();
		for (int p = 0; p < _list.getCount(); p++) {
			// Only visible rows have child views, so the list is scrolled to each position in turn
			// before its children are read.
			_list.setSelection(p);
			_host.pump();
			for (int j = 0; j < _list.getChildCount(); j++) {
				java.util.List<String> _texts = new java.util.ArrayList<String>();
				collect(_list.getChildAt(j), _texts);
				_rows.put(_list.getFirstVisiblePosition() + j, String.join(" ", _texts));
			}
		}
		// Leaves the list back at its first row for the caller.
		_list.setSelection(0);
		_host.pump();
		return new java.util.ArrayList<String>(_rows.values());
	}

	/**
	 * Walks the views depth first in child order. A hidden view cuts off its whole subtree, empty
	 * texts are skipped and the rest are trimmed.
	 */
	private static void collect(View _v, java.util.List<String> _out) {
		if (_v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (_v instanceof TextView && ((TextView) _v).getText().length() > 0) {
			_out.add(((TextView) _v).getText().toString().trim());
		}
		if (_v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) _v).getChildCount(); i++) {
				collect(((ViewGroup) _v).getChildAt(i), _out);
			}
		}
	}
}
