/*
 * Activity that shows the team's photos in a ListView and manages uploading and deleting them.
 * Data flows from TeamInfo.Instance.Photos through PhotoItem.fromPhotoData into PhotoRowAdapter,
 * which groups the items into day lines and rows of three photos. RefreshData redoes this each
 * time QueryPhotos brings a new list. Uploads run on a worker thread and deletes go through
 * UploadImage, and each success sets IsDirty and queries again. mSelectMode decides whether a tap
 * on a photo opens the full-size viewer or toggles a tick, and the PhotoPicItem.isSelect flags
 * hold the ticks.
 */
package com.sydavia.teamoa.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.util.IDispatcher;
import com.sydavia.teamoa.util.UploadImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * The team photo wall: the photos of TeamInfo.Photos by day, newest first, three in a row under
 * each day. The header's commit picks pictures on the device and uploads them (Usage "photo");
 * "选择" lets the user tick photos he may delete (managers any, others their own) and "删除" deletes
 * them. A tap on a photo shows it full size. Back returns result 1 with a WHERE extra, so the home
 * page re-reads the photos.
 */
public class PhotoWallActivity extends Activity implements OnClickListener {
	/**
	 * Request code that links the picker's answer to onActivityResult.
	 */
	public static final int CODE_PICK_PHOTO = 0x101;
	/** Pictures one upload takes at most. */
	public static final int MAX_UPLOAD = 9;
	private static final int COLUMNS = 3;

	/**
	 * Shared by the grid and the full-size viewer. A grey fill shows while loading, for an empty
	 * URL and on failure. RGB_565 uses half the memory of ARGB_8888 and drops the alpha channel.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(new ColorDrawable(0xFFDDDDDD)).showImageForEmptyUri(new ColorDrawable(0xFFDDDDDD))
			.showImageOnFail(new ColorDrawable(0xFFDDDDDD)).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	ListView mPhotoList = null;
	PhotoRowAdapter mAdapter = null;
	boolean mSelectMode = false;
	/** The photo list has changed here; the caller re-reads it. */
	boolean IsDirty = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_wall);

		AppHeaderView _header = (AppHeaderView) findViewById(R.id.Header);
		_header.setOnButtonClickEvent(this);
		findViewById(R.id.BtnSelect).setOnClickListener(this);
		findViewById(R.id.BtnDelete).setOnClickListener(this);
		findViewById(R.id.PhotoViewer).setOnClickListener(this);

		mPhotoList = (ListView) findViewById(R.id.PhotoList);
		mAdapter = new PhotoRowAdapter();
		mPhotoList.setAdapter(mAdapter);

		// The cached list shows at once; the server's list replaces it when it comes.
		RefreshData();
		QueryPhotos();

		ShadingApp.setDefaultFont(this);
	}

	protected void onResume() {
		ShadingApp.Instance.mMainAvitity = this;

		super.onResume();
	}

	private void QueryPhotos() {
		// RefreshData runs only when the query's callback fires. It reads TeamInfo.Instance.Photos
		// again rather than using the callback's argument.
		TeamInfo.Instance.QueryPhotos(new IDispatcher(ShadingApp.Dispatcher) {
			@Override
			public void OnAction(Object _arg) {
				RefreshData();
			}
		});
	}

	/** Rebuilds the rows from TeamInfo.Photos, keeping the ticks of photos still there. */
	public void RefreshData() {
		List<PhotoItem> _items = PhotoItem.fromPhotoData(TeamInfo.Instance.Photos);
		mAdapter.setData(_items);

		// A null photo list counts as empty, and the placeholder shows only for zero photos.
		int _count = TeamInfo.Instance.Photos == null ? 0 : TeamInfo.Instance.Photos.size();
		findViewById(R.id.PlaceHolder).setVisibility(_count == 0 ? View.VISIBLE : View.GONE);
		UpdateBar();
	}

	private void UpdateBar() {
		int _count = TeamInfo.Instance.Photos == null ? 0 : TeamInfo.Instance.Photos.size();
		TextView _countView = (TextView) findViewById(R.id.TextPhotoCount);
		TextView _btnSelect = (TextView) findViewById(R.id.BtnSelect);
		TextView _btnDelete = (TextView) findViewById(R.id.BtnDelete);
		if (mSelectMode) {
			// The count comes from the adapter's isSelect flags, so it follows each tick made in
			// OnPhotoClick.
			int _selected = mAdapter.getSelectedIds().size();
			_countView.setText("已选择" + _selected + "张");
			_btnSelect.setText("取消");
			_btnDelete.setText("删除(" + _selected + ")");
			_btnDelete.setVisibility(View.VISIBLE);
		} else {
			_countView.setText("共" + _count + "张照片");
			_btnSelect.setText("选择");
			_btnDelete.setVisibility(View.GONE);
		}
		// INVISIBLE rather than GONE keeps the button's space in the bar.
		_btnSelect.setVisibility(_count == 0 ? View.INVISIBLE : View.VISIBLE);
	}

	private void SetSelectMode(boolean _select) {
		mSelectMode = _select;
		// Leaving select mode clears every tick, so the next select mode starts with nothing
		// ticked.
		if (!_select) {
			mAdapter.clearSelection();
		}
		mAdapter.notifyDataSetChanged();
		UpdateBar();
	}

	/** Opens the picture chooser; the chosen files come back in onActivityResult. */
	private void OnAddPhotos() {
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
		// The picker stops the user at MAX_UPLOAD pictures and has its camera entry turned off.
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, MAX_UPLOAD);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
		startActivityForResult(intent, CODE_PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CODE_PICK_PHOTO && resultCode == RESULT_OK && data != null) {
			// EXTRA_RESULT holds the chosen file paths. An empty or missing list uploads nothing.
			ArrayList<String> _files = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
			if (_files != null && _files.size() > 0) {
				UploadPhotos(_files);
			}
		}
	}

	/**
	 * Uploads the files one after another on a worker thread, then reports how many failed and
	 * re-reads the photos.
	 */
	private void UploadPhotos(final ArrayList<String> _files) {
		ShadingApp.Instance.showWaitingDlg("正在上传");
		// The user id and token are read here on the calling thread and captured as finals for the
		// worker.
		final String _userId = UserInfo.LoginUserId();
		final String _token = UserInfo.LoginEchoToken();
		Thread _thread = new Thread() {
			public void run() {
				int _failed = 0;
				String _msg = "";
				// Files go up one at a time. A server error counts as a failure and its message is
				// kept, while a RuntimeException from the upload counts as a connection failure,
				// so one failure does not stop the rest. Only the last message is kept.
				for (int i = 0; i < _files.size(); i++) {
					try {
						String _reply = new UploadImage().uploadImageSync(_files.get(i), _userId, "photo", _token, null);
						DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_reply);
						if (_error.result != 0) {
							_failed++;
							_msg = _error.msg;
						}
					} catch (RuntimeException _ex) {
						_failed++;
						_msg = "无法连接到服务器";
					}
				}
				final int _nFailed = _failed;
				final String _lastMsg = _msg;
				// The tallies are handed to ShadingApp.Dispatcher, which runs OnUploadFinish.
				ShadingApp.Dispatcher.Invoke(new IDispatcher() {
					@Override
					public void OnAction() {
						OnUploadFinish(_files.size(), _nFailed, _lastMsg);
					}
				});
			}
		};
		_thread.start();
	}

	private void OnUploadFinish(int _total, int _failed, String _msg) {
		ShadingApp.Instance.hideWaitingDlg();
		// For example, 5 files with 2 failures give a toast of 3 successes and 2 failures, while 5
		// failures out of 5 show the last server or connection message.
		if (_failed == 0) {
			Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
		} else if (_failed < _total) {
			Toast.makeText(getApplicationContext(), (_total - _failed) + "张上传成功，" + _failed + "张失败", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), "上传失败 " + _msg, Toast.LENGTH_SHORT).show();
		}
		// The list is marked dirty and queried again only when at least one file went up.
		if (_failed < _total) {
			IsDirty = true;
			QueryPhotos();
		}
	}

	private void OnDeleteClick() {
		// The ids are taken now, so the dialog deletes exactly the photos that were ticked when it
		// opened.
		final ArrayList<String> _ids = mAdapter.getSelectedIds();
		if (_ids.size() == 0) {
			Toast.makeText(getApplicationContext(), "请选择要删除的照片", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(this).setTitle("删除照片").setMessage("确定删除选中的" + _ids.size() + "张照片吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeletePhotos(_ids);
					}
				}).show();
	}

	private void DeletePhotos(ArrayList<String> _ids) {
		new UploadImage().deleteImage(_ids, UserInfo.LoginEchoToken(), new IDispatcher(ShadingApp.Dispatcher) {
			@Override
			public void OnAction(Object _arg) {
				// The callback's argument is read as a Boolean that tells whether the delete went
				// through. On success, leaving select mode clears the ticks before the list is
				// queried again.
				if ((Boolean) _arg) {
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					IsDirty = true;
					SetSelectMode(false);
					QueryPhotos();
				} else {
					Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void OnPhotoClick(PhotoItem.PhotoPicItem _item) {
		if (mSelectMode) {
			// canDelete decides which photos may be ticked; a photo the user may not delete only
			// gets a toast.
			if (!_item.canDelete()) {
				Toast.makeText(getApplicationContext(), "只能删除自己上传的照片", Toast.LENGTH_SHORT).show();
				return;
			}
			_item.isSelect = !_item.isSelect;
			mAdapter.notifyDataSetChanged();
			UpdateBar();
		} else {
			ShowPhoto(_item);
		}
	}

	private void ShowPhoto(PhotoItem.PhotoPicItem _item) {
		// The viewer loads url_clear, while the grid loads url_blur.
		ImageLoader.getInstance().displayImage(_item.url_clear, (ImageView) findViewById(R.id.ImgPhotoLarge), options);
		// The uploader's name is added in front only when FindMemeber finds the owner among the
		// team members.
		UserInfo _owner = TeamInfo.Instance.FindMemeber(_item.Owner);
		String _info = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(_item.date.getTime());
		if (_owner != null) {
			_info = _owner.Name + "  " + _info;
		}
		((TextView) findViewById(R.id.TextPhotoInfo)).setText(_info);
		findViewById(R.id.PhotoViewer).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// BtnCancel and BtnCommit come from the header, which was given this listener in onCreate.
		case R.id.BtnCancel:
			OnBack();
			break;
		case R.id.BtnCommit:
			OnAddPhotos();
			break;
		case R.id.BtnSelect:
			SetSelectMode(!mSelectMode);
			break;
		case R.id.BtnDelete:
			OnDeleteClick();
			break;
		case R.id.PhotoViewer:
			// A tap anywhere on the full-size viewer closes it.
			v.setVisibility(View.GONE);
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes one layer at a time: first the open viewer, then select mode. It leaves the
		// activity only when neither is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.PhotoViewer).getVisibility() == View.VISIBLE) {
				findViewById(R.id.PhotoViewer).setVisibility(View.GONE);
			} else if (mSelectMode) {
				SetSelectMode(false);
			} else {
				OnBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void OnBack() {
		Intent _intent = new Intent();
		// RESULT carries IsDirty and WHERE names this page. Result code 1 is set even when nothing
		// changed.
		_intent.putExtra("RESULT", IsDirty);
		_intent.putExtra("WHERE", "PhotoWall");
		PhotoWallActivity.this.setResult(1, _intent);
		this.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Rows of the wall: a day line, then that day's photos three to a row.
	 */
	class PhotoRowAdapter extends BaseAdapter {
		private static final int ROW_DATE = 0;
		private static final int ROW_PICS = 1;
		/**
		 * Each entry in mRows is either a Calendar for a day line or a list of up to COLUMNS
		 * photos. mPics holds every photo in order so that ticks can be found.
		 */
		private final ArrayList<Object> mRows = new ArrayList<Object>();
		private final ArrayList<PhotoItem.PhotoPicItem> mPics = new ArrayList<PhotoItem.PhotoPicItem>();

		public void setData(List<PhotoItem> _items) {
			// The ids ticked before the rebuild are collected first, because mPics is cleared
			// next. The ticks are then carried over to the new items by photo_id.
			ArrayList<String> _selected = getSelectedIds();
			mRows.clear();
			mPics.clear();
			ArrayList<PhotoItem.PhotoPicItem> _row = null;
			for (PhotoItem _item : _items) {
				if (_item.getType() == PhotoItem.TYPE_DATE) {
					mRows.add(((PhotoItem.PhotoDateItem) _item).date);
					_row = null;
				} else {
					PhotoItem.PhotoPicItem _pic = (PhotoItem.PhotoPicItem) _item;
					_pic.isSelect = _selected.contains(_pic.photo_id);
					mPics.add(_pic);
					// A day line ends the current row, so a row never mixes days. For example, a
					// day with 4 photos gives the rows date, [p1, p2, p3], [p4].
					if (_row == null || _row.size() == COLUMNS) {
						_row = new ArrayList<PhotoItem.PhotoPicItem>();
						mRows.add(_row);
					}
					_row.add(_pic);
				}
			}
			notifyDataSetChanged();
		}

		public ArrayList<String> getSelectedIds() {
			ArrayList<String> _ids = new ArrayList<String>();
			for (PhotoItem.PhotoPicItem _pic : mPics) {
				if (_pic.isSelect) {
					_ids.add(_pic.photo_id);
				}
			}
			return _ids;
		}

		public void clearSelection() {
			for (PhotoItem.PhotoPicItem _pic : mPics) {
				_pic.isSelect = false;
			}
		}

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Day lines are stored as Calendar and photo rows as lists, so the entry's type alone
			// picks the view type.
			return (mRows.get(position) instanceof Calendar) ? ROW_DATE : ROW_PICS;
		}

		@Override
		public boolean isEnabled(int position) {
			// The rows themselves take no clicks; each photo cell has its own listener, set in
			// getView.
			return false;
		}

		private int dp(int _dp) {
			return ShadingApp.Instance.dp2px(_dp);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == ROW_DATE) {
				TextView _tv = (TextView) convertView;
				if (_tv == null) {
					_tv = new TextView(PhotoWallActivity.this);
					_tv.setPadding(dp(12), dp(12), dp(12), dp(6));
					_tv.setTextSize(14);
					_tv.setTextColor(getResources().getColor(R.color.浅黑色字体));
					ShadingApp.setDefaultFont(_tv);
				}
				_tv.setText(DayText((Calendar) mRows.get(position)));
				return _tv;
			}

			@SuppressWarnings("unchecked")
			ArrayList<PhotoItem.PhotoPicItem> _pics = (ArrayList<PhotoItem.PhotoPicItem>) mRows.get(position);
			LinearLayout _row = (LinearLayout) convertView;
			int _gap = dp(4);
			if (_row == null) {
				_row = new LinearLayout(PhotoWallActivity.this);
				_row.setOrientation(LinearLayout.HORIZONTAL);
				_row.setPadding(_gap, 0, _gap, _gap);
				// The cell size is fixed when the row view is created. A 1080px list with a 12px
				// gap gives 1080 / 3 - 24 = 336px squares. Before layout the list's width is 0, so
				// ShadingApp.mScreenWidth is used instead.
				int _size = (parent.getWidth() > 0 ? parent.getWidth() : ShadingApp.mScreenWidth) / COLUMNS - _gap * 2;
				for (int i = 0; i < COLUMNS; i++) {
					FrameLayout _cell = new FrameLayout(PhotoWallActivity.this);
					ImageView _img = new ImageView(PhotoWallActivity.this);
					_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					_cell.addView(_img, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					ImageView _check = new ImageView(PhotoWallActivity.this);
					_check.setImageResource(R.drawable.mask_check);
					_check.setScaleType(ImageView.ScaleType.FIT_XY);
					_cell.addView(_check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					LinearLayout.LayoutParams _lp = new LinearLayout.LayoutParams(_size, _size);
					_lp.setMargins(_gap, 0, _gap, 0);
					_row.addView(_cell, _lp);
				}
			}
			// Row views are reused, so every cell is reset here. Cells past this row's photos are
			// hidden and lose their listener, and the tick mask and the dimming are set again from
			// the current mode.
			for (int i = 0; i < COLUMNS; i++) {
				FrameLayout _cell = (FrameLayout) _row.getChildAt(i);
				if (i >= _pics.size()) {
					_cell.setVisibility(View.INVISIBLE);
					_cell.setOnClickListener(null);
					continue;
				}
				final PhotoItem.PhotoPicItem _pic = _pics.get(i);
				_cell.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(_pic.url_blur, (ImageView) _cell.getChildAt(0), options);
				// Child 0 is the photo and child 1 is the tick mask, in the order they were added
				// above.
				_cell.getChildAt(1).setVisibility(mSelectMode && _pic.isSelect ? View.VISIBLE : View.GONE);
				// In select mode, photos that can't be deleted are dimmed to 40%.
				_cell.getChildAt(0).setAlpha(mSelectMode && !_pic.canDelete() ? 0.4f : 1f);
				_cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						OnPhotoClick(_pic);
					}
				});
			}
			return _row;
		}

		/** "今天", "昨天", or the date. */
		private String DayText(Calendar _day) {
			Calendar _today = Calendar.getInstance();
			if (SameDay(_day, _today)) {
				return "今天";
			}
			// The today Calendar is moved back one day to test for yesterday, and add carries over
			// month and year boundaries.
			_today.add(Calendar.DAY_OF_MONTH, -1);
			if (SameDay(_day, _today)) {
				return "昨天";
			}
			return new SimpleDateFormat("yyyy年M月d日").format(_day.getTime());
		}

		private boolean SameDay(Calendar _a, Calendar _b) {
			// Compares year and day of year only, so the time of day is ignored.
			return _a.get(Calendar.YEAR) == _b.get(Calendar.YEAR) && _a.get(Calendar.DAY_OF_YEAR) == _b.get(Calendar.DAY_OF_YEAR);
		}
	}
}
