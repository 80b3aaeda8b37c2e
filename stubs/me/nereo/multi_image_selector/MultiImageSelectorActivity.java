/*
 * Stand-in for me.nereo.multi_image_selector.MultiImageSelectorActivity (the MultiImageSelector
 * library, not served). A small working picker: it lists the image files (jpg, jpeg, png) found
 * under the device's external storage (DCIM, Pictures and the rest, recursively), newest first,
 * lets the user tick them, and returns the chosen absolute paths as the ArrayList<String> extra
 * "select_result" with RESULT_OK. Extras read: "select_count_mode" (0 single: a tap returns that
 * picture; 1 multi: tick, then "完成"), "max_select_count" (default 9), "show_camera" (there is no
 * camera here; it is ignored). Back returns RESULT_CANCELED with no data.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int MAX_DEPTH = 8;

	private int mMode = MODE_MULTI;
	private int mMaxCount = 9;
	private final List<File> mImages = new ArrayList<File>();
	private final ArrayList<String> mSelected = new ArrayList<String>();
	private TextView mBtnCommit;
	private ListView mListView;
	private ImageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent _intent = getIntent();
		mMode = _intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		mMaxCount = Math.max(1, _intent.getIntExtra(EXTRA_SELECT_COUNT, 9));
		if (mMode == MODE_SINGLE) {
			mMaxCount = 1;
		}

		LinearLayout _root = new LinearLayout(this);
		_root.setOrientation(LinearLayout.VERTICAL);
		_root.setBackgroundColor(Color.WHITE);

		LinearLayout _bar = new LinearLayout(this);
		_bar.setOrientation(LinearLayout.HORIZONTAL);
		_bar.setGravity(Gravity.CENTER_VERTICAL);
		_bar.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		_bar.setPadding(dp(8), 0, dp(8), 0);
		TextView _back = barText("返回");
		_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		_bar.addView(_back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
		TextView _title = barText("选择图片");
		_title.setGravity(Gravity.CENTER);
		_bar.addView(_title, new LinearLayout.LayoutParams(0, dp(48), 1));
		mBtnCommit = barText("完成");
		mBtnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(mSelected);
			}
		});
		mBtnCommit.setVisibility(mMode == MODE_MULTI ? View.VISIBLE : View.INVISIBLE);
		_bar.addView(mBtnCommit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
		_root.addView(_bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		TextView _empty = new TextView(this);
		_empty.setText("没有找到图片");
		_empty.setGravity(Gravity.CENTER);
		_empty.setTextColor(Color.GRAY);
		_root.addView(_empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(64)));

		mListView = new ListView(this);
		_root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(_root);

		scanImages();
		_empty.setVisibility(mImages.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter = new ImageAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onImageClick(mImages.get(position).getAbsolutePath());
			}
		});
		updateCommit();
	}

	private int dp(int _dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dp, getResources().getDisplayMetrics());
	}

	private TextView barText(String _text) {
		TextView _tv = new TextView(this);
		_tv.setText(_text);
		_tv.setTextColor(Color.WHITE);
		_tv.setTextSize(16);
		_tv.setSingleLine(true);
		_tv.setGravity(Gravity.CENTER_VERTICAL);
		_tv.setPadding(dp(8), 0, dp(8), 0);
		return _tv;
	}

	/** The pictures under external storage (DCIM, Pictures, ...), newest first. */
	private void scanImages() {
		// Pictures are found here by walking the file system. Hidden entries and empty files are
		// skipped, the walk goes at most MAX_DEPTH folders deep, and a path reached through two
		// roots is kept once. The library's picker queries the MediaStore image provider instead,
		// so files the media scanner has not indexed yet can appear here but not there.
		mImages.clear();
		List<File> _roots = new ArrayList<File>();
		_roots.add(Environment.getExternalStorageDirectory());
		_roots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		_roots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		List<String> _seen = new ArrayList<String>();
		for (File _root : _roots) {
			collect(_root, 0, _seen);
		}
		Collections.sort(mImages, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				int _c = Long.compare(b.lastModified(), a.lastModified());
				return _c != 0 ? _c : a.getAbsolutePath().compareTo(b.getAbsolutePath());
			}
		});
	}

	private void collect(File _dir, int _depth, List<String> _seen) {
		if (_dir == null || !_dir.isDirectory() || _depth > MAX_DEPTH) {
			return;
		}
		File[] _files = _dir.listFiles();
		if (_files == null) {
			return;
		}
		for (File _f : _files) {
			if (_f.getName().startsWith(".")) {
				continue;
			}
			if (_f.isDirectory()) {
				collect(_f, _depth + 1, _seen);
			} else if (isImage(_f.getName()) && _f.length() > 0 && !_seen.contains(_f.getAbsolutePath())) {
				_seen.add(_f.getAbsolutePath());
				mImages.add(_f);
			}
		}
	}

	private static boolean isImage(String _name) {
		String _n = _name.toLowerCase();
		return _n.endsWith(".jpg") || _n.endsWith(".jpeg") || _n.endsWith(".png");
	}

	private void onImageClick(String _path) {
		if (mMode == MODE_SINGLE) {
			ArrayList<String> _one = new ArrayList<String>();
			_one.add(_path);
			finishWith(_one);
			return;
		}
		if (mSelected.contains(_path)) {
			mSelected.remove(_path);
		} else if (mSelected.size() >= mMaxCount) {
			Toast.makeText(this, "最多选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
		} else {
			mSelected.add(_path);
		}
		updateCommit();
		mAdapter.notifyDataSetChanged();
	}

	private void updateCommit() {
		mBtnCommit.setText(mSelected.isEmpty() ? "完成" : "完成(" + mSelected.size() + "/" + mMaxCount + ")");
		mBtnCommit.setEnabled(!mSelected.isEmpty());
		mBtnCommit.setAlpha(mSelected.isEmpty() ? 0.5f : 1f);
	}

	private void finishWith(ArrayList<String> _paths) {
		if (_paths.isEmpty()) {
			return;
		}
		Intent _data = new Intent();
		_data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(_paths));
		setResult(RESULT_OK, _data);
		finish();
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	/** A decoded thumbnail about 64 dp wide, or null when the file is no picture. */
	private Bitmap thumbnail(File _file) {
		BitmapFactory.Options _opts = new BitmapFactory.Options();
		_opts.inJustDecodeBounds = true;
		decode(_file, _opts);
		int _sample = 1;
		while (_opts.outWidth / (_sample * 2) >= dp(64) && _opts.outHeight / (_sample * 2) >= dp(64)) {
			_sample *= 2;
		}
		_opts = new BitmapFactory.Options();
		_opts.inSampleSize = _sample;
		return decode(_file, _opts);
	}

	private static Bitmap decode(File _file, BitmapFactory.Options _opts) {
		InputStream _in = null;
		try {
			_in = new BufferedInputStream(new FileInputStream(_file));
			return BitmapFactory.decodeStream(_in, null, _opts);
		} catch (IOException e) {
			return null;
		} finally {
			if (_in != null) {
				try {
					_in.close();
				} catch (IOException e) {
					// already read
				}
			}
		}
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout _row = (LinearLayout) convertView;
			if (_row == null) {
				_row = new LinearLayout(MultiImageSelectorActivity.this);
				_row.setOrientation(LinearLayout.HORIZONTAL);
				_row.setGravity(Gravity.CENTER_VERTICAL);
				_row.setPadding(dp(8), dp(4), dp(8), dp(4));
				ImageView _img = new ImageView(MultiImageSelectorActivity.this);
				_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				_img.setBackgroundColor(Color.LTGRAY);
				_row.addView(_img, new LinearLayout.LayoutParams(dp(64), dp(64)));
				TextView _name = new TextView(MultiImageSelectorActivity.this);
				_name.setTextColor(Color.DKGRAY);
				_name.setTextSize(14);
				_name.setPadding(dp(12), 0, dp(8), 0);
				_row.addView(_name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				CheckBox _check = new CheckBox(MultiImageSelectorActivity.this);
				_check.setClickable(false);
				_check.setFocusable(false);
				_row.addView(_check, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			File _file = mImages.get(position);
			((ImageView) _row.getChildAt(0)).setImageBitmap(thumbnail(_file));
			((TextView) _row.getChildAt(1)).setText(_file.getName());
			CheckBox _check = (CheckBox) _row.getChildAt(2);
			_check.setVisibility(mMode == MODE_MULTI ? View.VISIBLE : View.GONE);
			_check.setChecked(mSelected.contains(_file.getAbsolutePath()));
			return _row;
		}
	}
}
