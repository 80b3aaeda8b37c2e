/*
 * getCount caps the list at the maximum. getView reuses or creates a square, centre-cropped view
 * and hands it to the shared ImageLoader with options built once in the constructor. With
 * thumbnails on, a failed thumbnail load starts a second load of the full picture into the same
 * view.
 */
package com.sydavia.teamoa.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.Photo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Square thumbnails of the first photos of a list for a GridView, loaded (and cached) by the
 * image loader.
 */
public class ImageCacheAdapter extends BaseAdapter {
	private Activity mActivity = null;
	private ArrayList<Photo> mPhotos = null;
	private int mMaxCount = 0;
	private boolean mUseThumbnail = true;
	private DisplayImageOptions mOptions = null;

	/**
	 * @param _maxCount at most this many photos are shown (0 or less: all)
	 * @param _useThumbnail load each photo's ".thumb.jpg" first, the full picture if that fails
	 * @param _cacheOnDisk keep the loaded pictures in the disk cache as well as in memory
	 */
	public ImageCacheAdapter(Activity _activity, ArrayList<Photo> _photos, int _maxCount,
			boolean _useThumbnail, boolean _cacheOnDisk) {
		mActivity = _activity;
		// A null list becomes an empty one, so getCount and getView never see null.
		mPhotos = _photos != null ? _photos : new ArrayList<Photo>();
		mMaxCount = _maxCount;
		mUseThumbnail = _useThumbnail;
		// One drawable serves as the loading, empty-URI and failure image. RGB_565 drops alpha and
		// uses 2 bytes per pixel instead of 4.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_team_bg)
				.showImageForEmptyUri(R.drawable.default_team_bg)
				.showImageOnFail(R.drawable.default_team_bg)
				.cacheInMemory(true)
				.cacheOnDisk(_cacheOnDisk)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		// With a maximum of 9 and 20 photos, 9 cells are shown. With a maximum of 0, all 20 are.
		return mMaxCount > 0 ? Math.min(mMaxCount, mPhotos.size()) : mPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is always a SquareImageView created below, so the cast holds.
		ImageView _view = (ImageView) convertView;
		if (_view == null) {
			_view = new SquareImageView(mActivity);
			_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			_view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// final so the failure listener can reach the photo's full URL.
		final Photo _photo = mPhotos.get(position);
		if (mUseThumbnail) {
			ImageLoader.getInstance().displayImage(_photo.GetThumnial(), _view, mOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// The fallback passes no listener, so a failed full picture shows the
							// default drawable and stops there.
							ImageLoader.getInstance().displayImage(_photo.FullUrl, (ImageView) view, mOptions);
						}
					});
		} else {
			ImageLoader.getInstance().displayImage(_photo.FullUrl, _view, mOptions);
		}
		return _view;
	}

	/**
	 * As tall as it is wide, so the grid shows square cells.
	 */
	static class SquareImageView extends ImageView {
		SquareImageView(Context _context) {
			super(_context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width spec is passed as the height spec too, so the height is measured against
			// the width. The line below then makes the view exactly square.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
			setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
		}
	}
}
