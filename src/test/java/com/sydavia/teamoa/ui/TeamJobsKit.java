/*
 * Helpers shared by the team job tests. They build PNG bytes with ImageIO, upload them straight
 * into the backend's state, and read pixels from image views. They act as a person would by
 * dispatching MotionEvents to the top activity and then calling _host.pump(). They answer intents
 * the app sent out (crop, camera): each one is found in mOutside, removed from it, and given a
 * result through Robolectric's shadow activity. frame() and animate() draw the animating views by
 * reflection, and storageCard() installs MediaScanProvider so the camera request can go ahead.
 */
package com.sydavia.teamoa.ui;

import static org.junit.Assert.assertEquals;

import Calendar.datepicker.entities.DPInfo;
import Calendar.datepicker.entities.DateItemInfo;
import Calendar.datepicker.views.MonthView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** Shared steps of the team home / administration / photo / setting job tests. */
public class TeamJobsKit {
	/** A solid-colour PNG. */
	public static byte[] png(int _rgb, int _w, int _h) {
		// TYPE_INT_RGB keeps no alpha, so any top byte of _rgb is dropped.
		BufferedImage _img = new BufferedImage(_w, _h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < _h; y++)
			for (int x = 0; x < _w; x++)
				_img.setRGB(x, y, _rgb);
		ByteArrayOutputStream _out = new ByteArrayOutputStream();
		try {
			// PNG is lossless, so the pixels stay exact unless the receiver re-encodes them.
			javax.imageio.ImageIO.write(_img, "png", _out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return _out.toByteArray();
	}

	/** A picture file on the device's storage. */
	public static File writeFile(File _f, byte[] _data) {
		// _f must have a parent directory; any missing directories are created first.
		_f.getParentFile().mkdirs();
		try (FileOutputStream _out = new FileOutputStream(_f)) {
			_out.write(_data);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return _f;
	}

	/** An upload to v1/Upload.ashx as another device of that user would make it. */
	public static JsonObject upload(String _token, String _usage, String _name, byte[] _data) {
		Map<String, String> _f = new HashMap<>();
		_f.put("EchoToken", _token);
		_f.put("Usage", _usage);
		// The upload goes directly into the backend state, not through the app's network code.
		JsonObject _r = AppHost.backend().state().upload(_f, _name, _data);
		// A result of 0 means success; on failure the message carries the whole reply.
		assertEquals(_r.toString(), 0, _r.get("result").getAsInt());
		return _r;
	}

	/** The RGB of the centre pixel the image view shows, or -1 when it shows no bitmap. */
	public static int centrePixel(ImageView _v) {
		Drawable _d = _v.getDrawable();
		// -1 can never equal a real colour, because real colours are masked to 0..0xFFFFFF.
		if (!(_d instanceof BitmapDrawable)) return -1;
		Bitmap _b = ((BitmapDrawable) _d).getBitmap();
		if (_b == null || _b.isRecycled()) return -1;
		// The mask drops alpha so the result compares with 0xRRGGBB constants. A 64x64 bitmap is
		// sampled at (32,32).
		return _b.getPixel(_b.getWidth() / 2, _b.getHeight() / 2) & 0xFFFFFF;
	}

	/** Whether two colours are within a JPEG's error of each other. */
	public static boolean near(int _a, int _b) {
		// s takes the values 0, 8 and 16, checking the blue, green and red bytes, each allowed to
		// differ by up to 24. For example, near(0x10F008, 0x00FF00) gives differences of 16, 15
		// and 8, so it is true.
		for (int s = 0; s < 24; s += 8)
			if (Math.abs(((_a >> s) & 0xFF) - ((_b >> s) & 0xFF)) > 24) return false;
		return true;
	}

	/**
	 * One display frame for the views that run an animation (Robolectric draws no frames): their
	 * animations advance to the current time and report their end as on a device.
	 */
	public static void frame(AppHost _host) {
		View _root = _host.top().getWindow().getDecorView();
		// Animations compute their progress from the attach info's drawing time, so this sets it
		// to the current uptime.
		Object _ai = ReflectionHelpers.getField(_root, "mAttachInfo");
		long _now = SystemClock.uptimeMillis();
		ReflectionHelpers.setField(_ai, "mDrawingTime", _now);
		// Bitmap.createBitmap rejects a zero size, which a root view has before layout, so each
		// side is at least 1.
		Canvas _canvas = new Canvas(Bitmap.createBitmap(Math.max(1, _root.getWidth()), Math.max(1, _root.getHeight()), Bitmap.Config.ARGB_8888));
		animate(_root, _canvas, _now);
	}

	private static void animate(View _v, Canvas _canvas, long _now) {
		// Only views with an Animation and a ViewGroup parent get drawn. The parent normally calls
		// the non-public draw(Canvas, ViewGroup, long) for each child, and that call steps the
		// child's animation.
		if (_v.getAnimation() != null && _v.getParent() instanceof ViewGroup) {
			ReflectionHelpers.callInstanceMethod(View.class, _v, "draw", ClassParameter.from(Canvas.class, _canvas),
					ClassParameter.from(ViewGroup.class, _v.getParent()), ClassParameter.from(long.class, _now));
		}
		if (_v instanceof ViewGroup) {
			ViewGroup _g = (ViewGroup) _v;
			// The children of an animated group are visited too, so nested animations also
			// advance.
			for (int i = 0; i < _g.getChildCount(); i++) animate(_g.getChildAt(i), _canvas, _now);
		}
	}

	/** The row of the edit screens (item_info_edit_item) whose title is _title. */
	public static View row(AppHost _host, String _title) {
		// The row is taken to be the title text's direct parent.
		View _t = AppHost.findText(_host.top().getWindow().getDecorView(), _title);
		if (_t == null) throw new AssertionError("no row " + _title + " on " + _host.top() + ": " + _host.texts());
		View _row = (View) _t.getParent();
		reveal(_host, _row);
		return _row;
	}

	/** Scrolls the enclosing scroll view until the view is on screen, as a person scrolls to it. */
	public static void reveal(AppHost _host, View _v) {
		android.graphics.Rect _r = new android.graphics.Rect();
		// The view counts as on screen when its visible height is its full height; horizontal
		// clipping is not checked.
		if (_v.getGlobalVisibleRect(_r) && _r.height() == _v.getHeight()) return;
		// Passing true asks for an immediate scroll; pump() then lets the layout settle.
		_v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, _v.getWidth(), _v.getHeight()), true);
		_host.pump();
	}

	/** Turns a wheel to the row with that text by tapping the rows above or below the middle, as a person does. */
	public static void wheelTo(AppHost _host, com.sydavia.teamoa.input.WheelView _wheel, String _text) {
		float _item = ReflectionHelpers.getField(_wheel, "mItemHeight");
		// The loop is capped at 200 taps, so a wheel that never reaches the row fails instead of
		// looping forever.
		for (int _n = 0; _n < 200 && !_text.equals(_wheel.getSelectedText()); _n++) {
			int _now = _wheel.getSelected();
			java.util.ArrayList<String> _items = ReflectionHelpers.getField(_wheel, "mItems");
			int _want = _items.indexOf(_text);
			if (_want < 0) throw new AssertionError("no row " + _text + " in " + _items);
			// The step is clamped to two rows either way. At row 3 wanting row 10, it taps two
			// rows below the middle; at row 9 it taps one below.
			int _step = Math.max(-2, Math.min(2, _want - _now));
			int[] _loc = new int[2];
			_wheel.getLocationInWindow(_loc);
			// The tap lands at the wheel's centre, shifted by step times the item height.
			float _x = _loc[0] + _wheel.getWidth() / 2f, _y = _loc[1] + _wheel.getHeight() / 2f + _step * _item;
			long _t = SystemClock.uptimeMillis();
			_host.top().dispatchTouchEvent(MotionEvent.obtain(_t, _t, MotionEvent.ACTION_DOWN, _x, _y, 0));
			_host.top().dispatchTouchEvent(MotionEvent.obtain(_t, _t + 50, MotionEvent.ACTION_UP, _x, _y, 0));
			_host.pump();
		}
		if (!_text.equals(_wheel.getSelectedText())) throw new AssertionError("wheel stays at " + _wheel.getSelectedText());
	}

	/**
	 * Answers the crop request (com.android.camera.action.CROP) the app sent to another app, as the
	 * system's crop app does: the picture at the intent's file, cut to a centred square of
	 * outputX x outputY, returned in the "data" extra with RESULT_OK.
	 */
	public static void answerCrop(AppHost _host) {
		android.content.Intent _req = null;
		// The last matching crop request wins.
		for (android.content.Intent _i : _host.mOutside)
			if ("com.android.camera.action.CROP".equals(_i.getAction())) _req = _i;
		if (_req == null) throw new AssertionError("no crop request among " + _host.mOutside);
		// The request is removed so that a later answer or lookup does not find it again.
		_host.mOutside.remove(_req);
		Bitmap _src = android.graphics.BitmapFactory.decodeFile(_req.getData().getPath());
		if (_src == null) throw new AssertionError("no picture at " + _req.getData());
		int _side = Math.min(_src.getWidth(), _src.getHeight());
		// The crop is a centred square. A 128x64 picture gives side 64, x offset 32 and y offset
		// 0.
		Bitmap _square = Bitmap.createBitmap(_src, (_src.getWidth() - _side) / 2, (_src.getHeight() - _side) / 2, _side, _side);
		// When outputX or outputY is absent, the square keeps its own side.
		Bitmap _out = Bitmap.createScaledBitmap(_square, _req.getIntExtra("outputX", _side), _req.getIntExtra("outputY", _side), true);
		android.content.Intent _result = new android.content.Intent();
		_result.putExtra("data", _out);
		// The result goes to the top activity as the answer to that request.
		org.robolectric.Shadows.shadowOf(_host.top()).receiveResult(_req, android.app.Activity.RESULT_OK, _result);
		_host.pump();
	}

	/** The cell of that day on the month page the calendar shows, or null. */
	public static DPInfo cell(com.sydavia.teamoa.control.CalendarView _cal, int _y, int _m, int _d) {
		return _cal.GetMonthView().GetDayInPage(_y, _m, _d);
	}

	/** A person's tap on that day of the shown month page. */
	public static void tapDay(AppHost _host, com.sydavia.teamoa.control.CalendarView _cal, int _y, int _m, int _d) {
		MonthView _mv = _cal.GetMonthView();
		Object _page = ReflectionHelpers.getField(_mv, "mPage");
		// DatePage is read as rows of week cells, seven per row.
		DPInfo[][] _cells = ReflectionHelpers.getField(_page, "DatePage");
		int _offY = ReflectionHelpers.getField(_mv, "mCanvasOffsetY");
		for (int i = 0; i < _cells.length; i++) {
			for (int j = 0; j < _cells[i].length; j++) {
				DateItemInfo _info = _cells[i][j].Info;
				if (_info.Year == _y && _info.Month == _m && _info.Day == _d) {
					int[] _loc = new int[2];
					_mv.getLocationInWindow(_loc);
					// The tap hits the centre of cell (i, j): the width is split into seven
					// columns, and the y adds the canvas offset to the row centre.
					float _x = _loc[0] + (j + 0.5f) * _mv.getWidth() / 7f;
					float _yy = _loc[1] + _offY + (i + 0.5f) * _mv.GetCellHeight();
					long _t = SystemClock.uptimeMillis();
					_host.top().dispatchTouchEvent(MotionEvent.obtain(_t, _t, MotionEvent.ACTION_DOWN, _x, _yy, 0));
					_host.top().dispatchTouchEvent(MotionEvent.obtain(_t, _t + 50, MotionEvent.ACTION_UP, _x, _yy, 0));
					_host.pump();
					return;
				}
			}
		}
		throw new AssertionError(_y + "-" + _m + "-" + _d + " is not on the page");
	}

	/** Lets time pass as a person waits after a tap (list rows report their click a moment later). */
	public static void idle(AppHost _host, long _ms) {
		// idleFor moves the main looper clock ahead by _ms, running the posts that come due.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(_ms));
		_host.pump();
	}

	/** Answers the camera request (ACTION_IMAGE_CAPTURE) as the camera app does: the shot written to EXTRA_OUTPUT, RESULT_OK. */
	public static void answerCamera(AppHost _host, byte[] _shot) {
		android.content.Intent _req = null;
		for (android.content.Intent _i : _host.mOutside)
			if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(_i.getAction())) _req = _i;
		if (_req == null) throw new AssertionError("no camera request among " + _host.mOutside);
		_host.mOutside.remove(_req);
		// EXTRA_OUTPUT must be a file Uri, because its path is used as a file on disk.
		android.net.Uri _out = _req.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		writeFile(new File(_out.getPath()), _shot);
		// The data is null, because the picture is delivered through the file.
		org.robolectric.Shadows.shadowOf(_host.top()).receiveResult(_req, android.app.Activity.RESULT_OK, null);
		_host.pump();
	}

	/** A horizontal swipe across the view (leftwards for a negative _dx), as a finger turns a page. */
	public static void swipe(AppHost _host, View _v, float _dx) {
		int[] _loc = new int[2];
		_v.getLocationInWindow(_loc);
		// The swipe starts half of _dx to one side of the centre, so it is centred on the view.
		// Width 400 and _dx -300 give a start at 350 and an end at 50.
		float _x0 = _loc[0] + _v.getWidth() / 2f - _dx / 2, _y = _loc[1] + _v.getHeight() / 2f;
		long _t = SystemClock.uptimeMillis();
		_host.top().dispatchTouchEvent(MotionEvent.obtain(_t, _t, MotionEvent.ACTION_DOWN, _x0, _y, 0));
		// Ten moves go out 10 ms apart, then the up at 120 ms.
		for (int i = 1; i <= 10; i++) {
			_host.top().dispatchTouchEvent(MotionEvent.obtain(_t, _t + i * 10, MotionEvent.ACTION_MOVE, _x0 + _dx * i / 10, _y, 0));
		}
		_host.top().dispatchTouchEvent(MotionEvent.obtain(_t, _t + 120, MotionEvent.ACTION_UP, _x0 + _dx, _y, 0));
		_host.pump();
	}

	/** A person's tap at a point of the view given as fractions of its width and height. */
	public static void tapAt(AppHost _host, View _v, float _fx, float _fy) {
		int[] _loc = new int[2];
		_v.getLocationInWindow(_loc);
		// (0.5, 0.5) taps the view's centre.
		float _x = _loc[0] + _v.getWidth() * _fx, _y = _loc[1] + _v.getHeight() * _fy;
		long _t = SystemClock.uptimeMillis();
		_host.top().dispatchTouchEvent(MotionEvent.obtain(_t, _t, MotionEvent.ACTION_DOWN, _x, _y, 0));
		_host.top().dispatchTouchEvent(MotionEvent.obtain(_t, _t + 50, MotionEvent.ACTION_UP, _x, _y, 0));
		_host.pump();
	}

	/**
	 * The device's media provider, as far as a camera request needs it: Android hands a file
	 * EXTRA_OUTPUT to MediaStore's scan_file call before starting the camera, and Robolectric has no
	 * such provider. This one answers with the same file, where the camera then writes its shot.
	 */
	public static class MediaScanProvider extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String _method, String _arg, android.os.Bundle _extras) {
			android.os.Bundle _out = new android.os.Bundle();
			_out.putParcelable(android.content.Intent.EXTRA_STREAM, _extras != null ? _extras.getParcelable(android.content.Intent.EXTRA_STREAM)
					: android.net.Uri.fromFile(new File(_arg)));
			return _out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(android.net.Uri u) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			return null;
		}

		@Override
		public int delete(android.net.Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** A device with a mounted storage card and its media provider (for the camera). */
	public static void storageCard() {
		// External storage is reported as mounted, and the provider is registered under
		// MediaStore's authority.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.Robolectric.setupContentProvider(MediaScanProvider.class, android.provider.MediaStore.AUTHORITY);
	}
}
