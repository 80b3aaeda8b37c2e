/*
 * Static helpers with no shared state. blurScreenShot draws a view into a downscaled bitmap, runs
 * boxBlur over its pixel array three times along rows and along columns, and writes the pixels
 * back. The two height helpers measure every adapter item and write the summed height into the
 * view's layout params, so the grid or list can show all rows without scrolling itself.
 */
package com.sydavia.teamoa.uitool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DataHelper;

/**
 * Screen helpers: blurred screenshots, header button binding, confirm dialogs and sizing of
 * grids and lists placed inside scrolling layouts.
 */
public class UiHelper {

	/**
	 * A blurred copy of the activity's content (see blurScreenShot(View,int,int)).
	 */
	public static Bitmap blurScreenShot(Activity _activity, int _radius, int _scale) {
		return blurScreenShot(DataHelper.getRootView(_activity), _radius, _scale);
	}

	/**
	 * Draws the view into a bitmap _scale times smaller than the view, then blurs it with a box
	 * blur of _radius pixels (three passes, close to a Gaussian blur).
	 */
	public static Bitmap blurScreenShot(View _view, int _radius, int _scale) {
		// A scale below 1 means no downscaling; clamping it also prevents division by zero in the
		// next lines.
		if (_scale < 1)
			_scale = 1;
		// Example: a 1080x1920 view at scale 4 gives a 270x480 bitmap. The minimum of 1 keeps
		// createBitmap valid for a view that is not yet laid out.
		int _w = Math.max(1, _view.getWidth() / _scale);
		int _h = Math.max(1, _view.getHeight() / _scale);
		Bitmap _bmp = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
		Canvas _canvas = new Canvas(_bmp);
		_canvas.scale(1f / _scale, 1f / _scale);
		// White is painted under a view with no background so transparent areas blur toward white
		// instead of transparent black.
		if (_view.getBackground() == null)
			_canvas.drawColor(0xFFFFFFFF);
		_view.draw(_canvas);
		int[] _pixels = new int[_w * _h];
		_bmp.getPixels(_pixels, 0, _w, 0, 0, _w, _h);
		// The radius counts bitmap pixels, so on screen the spread is about _radius times _scale;
		// for example, radius 5 at scale 4 covers about 20 px. Three passes make each axis close
		// to a Gaussian blur.
		for (int i = 0; i < 3; i++) {
			boxBlur(_pixels, _w, _h, _radius, true);
			boxBlur(_pixels, _w, _h, _radius, false);
		}
		_bmp.setPixels(_pixels, 0, _w, 0, 0, _w, _h);
		return _bmp;
	}

	/**
	 * One box blur pass along rows (or columns), each channel averaged over 2r+1 pixels with the
	 * edge pixels repeated.
	 */
	private static void boxBlur(int[] _px, int _w, int _h, int _r, boolean _rows) {
		if (_r < 1)
			return;
		// Rows start at l*_w with stride 1, and columns start at l with stride _w, so one loop
		// handles both directions.
		int _lines = _rows ? _h : _w, _len = _rows ? _w : _h, _step = _rows ? 1 : _w;
		// Each line is copied first because _px is overwritten in place while the window still
		// needs the original values.
		int[] _line = new int[_len];
		int _div = 2 * _r + 1;
		for (int l = 0; l < _lines; l++) {
			int _start = _rows ? l * _w : l;
			for (int i = 0; i < _len; i++)
				_line[i] = _px[_start + i * _step];
			long a = 0, r = 0, g = 0, b = 0;
			// The first window covers indices -r..r, with indices below 0 clamped to the first
			// pixel; for r=1 and channel values [0,30,60], that is 0+0+30=30.
			for (int i = -_r; i <= _r; i++) {
				int c = _line[Math.max(0, Math.min(_len - 1, i))];
				// Alpha uses an unsigned shift so its top byte is not sign-extended.
				a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
			}
			for (int i = 0; i < _len; i++) {
				// Each channel is the window sum divided by 2r+1, with integer division
				// truncating; 30/3 gives 10 for the first pixel of the example.
				_px[_start + i * _step] = (int) ((a / _div) << 24 | (r / _div) << 16 | (g / _div) << 8 | (b / _div));
				// The window slides: it drops the pixel r to the left and adds the one r+1 to the
				// right, both clamped. In the example the sums go 30, 90, 150, giving 10, 30, 50.
				int _out = _line[Math.max(0, i - _r)];
				int _in = _line[Math.min(_len - 1, i + _r + 1)];
				a += (_in >>> 24) - (_out >>> 24);
				r += ((_in >> 16) & 0xff) - ((_out >> 16) & 0xff);
				g += ((_in >> 8) & 0xff) - ((_out >> 8) & 0xff);
				b += (_in & 0xff) - (_out & 0xff);
			}
		}
	}

	/**
	 * Binds the listener to the BtnCommit and BtnCancel found under _root (a page or its header).
	 */
	public static void SetHeaderEvent(View _root, View.OnClickListener _listener) {
		if (_root == null)
			return;
		View _commit = _root.findViewById(R.id.BtnCommit);
		View _cancel = _root.findViewById(R.id.BtnCancel);
		if (_commit != null)
			_commit.setOnClickListener(_listener);
		if (_cancel != null)
			_cancel.setOnClickListener(_listener);
	}

	/**
	 * Shows a two-button dialog: _posText runs _onPositive, _negText runs _onNegative (or only
	 * closes the dialog when it is null).
	 */
	public static AlertDialog CreateConfirmDialog(Context _context, String _title, String _msg, String _negText,
			String _posText, DialogInterface.OnClickListener _onPositive, DialogInterface.OnClickListener _onNegative) {
		AlertDialog _dlg = new AlertDialog.Builder(_context)
				.setTitle(_title)
				.setMessage(_msg)
				.setNegativeButton(_negText, _onNegative)
				.setPositiveButton(_posText, _onPositive)
				.create();
		_dlg.show();
		return _dlg;
	}

	/**
	 * Sets the grid's height to show all its rows (so it doesn't scroll inside a scrolling page).
	 */
	public static void setGridViewHeightBasedOnChildren(GridView _grid, int _numColumns) {
		ListAdapter _adapter = _grid.getAdapter();
		if (_adapter == null || _numColumns < 1)
			return;
		int _count = _adapter.getCount();
		// The row count is count divided by columns, rounded up; 7 items in 3 columns give (7+2)/3
		// = 3 rows.
		int _rows = (_count + _numColumns - 1) / _numColumns;
		// Once the grid has a width, each item may be at most one column wide; before layout the
		// width is 0, and items are measured unconstrained.
		int _widthSpec = View.MeasureSpec.makeMeasureSpec(
				_grid.getWidth() > 0 ? _grid.getWidth() / _numColumns : 0,
				_grid.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int _total = 0;
		for (int row = 0; row < _rows; row++) {
			int _rowHeight = 0;
			// The second condition stops at the last item of a partly filled final row.
			for (int col = 0; col < _numColumns && row * _numColumns + col < _count; col++) {
				// A null convertView makes the adapter build a fresh view for each item measured.
				View _item = _adapter.getView(row * _numColumns + col, null, _grid);
				_item.measure(_widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				// A row is as tall as its tallest item.
				_rowHeight = Math.max(_rowHeight, _item.getMeasuredHeight());
			}
			_total += _rowHeight;
		}
		// Spacing is added only between rows: 3 rows of 100 px with 10 px spacing and no padding
		// give 320. An empty adapter leaves only the padding.
		_total += Math.max(0, _rows - 1) * _grid.getVerticalSpacing()
				+ _grid.getPaddingTop() + _grid.getPaddingBottom();
		ViewGroup.LayoutParams _params = _grid.getLayoutParams();
		if (_params == null)
			_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _total);
		_params.height = _total;
		_grid.setLayoutParams(_params);
	}

	/**
	 * Sets the list's height to show all its rows; _adapter is the one to measure, or null for
	 * the list's own adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView _list, ListAdapter _adapter) {
		if (_adapter == null)
			_adapter = _list.getAdapter();
		if (_adapter == null)
			return;
		// Once the list has a width, items are measured at most that wide; before layout they are
		// measured unconstrained.
		int _widthSpec = _list.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(_list.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int _total = 0;
		for (int i = 0; i < _adapter.getCount(); i++) {
			View _item = _adapter.getView(i, null, _list);
			_item.measure(_widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			_total += _item.getMeasuredHeight();
		}
		// Dividers sit only between items, so n items add n-1 divider heights on top of the
		// padding.
		_total += _list.getDividerHeight() * Math.max(0, _adapter.getCount() - 1)
				+ _list.getPaddingTop() + _list.getPaddingBottom();
		ViewGroup.LayoutParams _params = _list.getLayoutParams();
		// A list without params gets new ones, just as in the grid helper.
		if (_params == null)
			_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _total);
		_params.height = _total;
		_list.setLayoutParams(_params);
	}
}
