/*
 * Adapts an in-memory list of InfoItem rows to a ListView. Callers append rows through add,
 * addDurartion, addSpace and addWarning, each building an InfoItem through the nested factory
 * methods. getView then renders each row from its flags: a privacy notice, a blank row, or a title
 * with its content in grey (no data) or dark text. Row views are recycled through ChildHolder
 * tags.
 */
package com.sydavia.teamoa.me;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Date;

public class MyInfoItemAdapter extends BaseAdapter {
	/**
	 * Built once when the class loads: a default avatar for loading, empty URI and failure, memory
	 * and disk caching, EXIF handling and RGB_565 bitmaps.
	 */
	private static DisplayImageOptions options;
	static {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private Activity mHostActivity = null;
	private LayoutInflater inflater;

	ArrayList<InfoItem> mItems = null;

	public MyInfoItemAdapter(Activity context) {
		this.mHostActivity = context;
		inflater = LayoutInflater.from(mHostActivity);
		mItems = new ArrayList<InfoItem>();
	}

	/**
	 * Replaces the list reference itself rather than copying items, then tells observers the old
	 * data is invalid and the set has changed.
	 */
	public void setData(ArrayList<InfoItem> _data) {
		this.mItems = _data;
		this.notifyDataSetInvalidated();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, which hasStableIds below reports as stable.
		return position;
	}

	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * A warning row has no title and blank content; getView shows only the private-data notice for
	 * it.
	 */
	public void addWarning()
	{
		InfoItem _item = new InfoItem();
		_item.mConent = "    ";
		_item.mDataExist = false;
		_item.mTitle = "";
		_item.mShowPrivateWarning = true;
		
		mItems.add(_item);
	}
	
	/**
	 * A spacer row has an empty title, whitespace content and mDataExist false, so getView draws
	 * it as an untitled grey row.
	 */
	public void addSpace()
	{
		InfoItem _item = new InfoItem();
		_item.mConent = "    ";
		_item.mDataExist = false;
		_item.mTitle = "";
		
		mItems.add(_item);
	}
	public void add(String Title, String _val) {
		mItems.add(InfoItem.createInstance(Title, _val));
	}
	public void addDurartion(String Title, Date _value) {
		mItems.add(InfoItem.createDurationInstance(Title, _value));
	}
	public void add(String Title, Date _val) {
		mItems.add(InfoItem.createInstance(Title, _val));
	}

	@Override
	public View getView(int childPosition, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.item_info_item, null);
			holder.TextTitle = (TextView) convertView.findViewById(R.id.Title);
			holder.TextConent = (TextView) convertView
					.findViewById(R.id.Content);
			convertView.setTag(holder);
			ShadingApp.setDefaultFont(convertView);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// A recycled view may still show the notice from an earlier warning row, so the notice is
		// hidden first and shown again only for warning rows.
		convertView.findViewById(R.id.TextPrivate).setVisibility(View.INVISIBLE);
		InfoItem _item = mItems.get(childPosition);
		if (_item.mShowPrivateWarning) {
			convertView.findViewById(R.id.TextPrivate).setVisibility(View.VISIBLE);
			holder.TextTitle.setText("");
			holder.TextConent.setText("");
		}
		else if (_item.mConent == null) {
			holder.TextTitle.setText("");
			holder.TextConent.setText("");
			
			convertView.findViewById(R.id.SplitterLine).setVisibility(View.GONE);
		} else {
			holder.TextTitle.setText(_item.mTitle);
			holder.TextConent.setText(_item.mConent);
			if (!_item.mDataExist) {
				holder.TextConent.setTextColor(mHostActivity.getResources()
						.getColor(R.color.亮灰色字体));
			}
			else
			{
				holder.TextConent.setTextColor(mHostActivity.getResources()
						.getColor(R.color.浅黑色字体));
			}
			convertView.findViewById(R.id.SplitterLine).setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public static class ChildHolder {
		public TextView TextTitle;
		public TextView TextConent;
	}

	public static class InfoItem {
		public String mTitle = "";
		public String mConent = "";
		public int mColor = Color.BLACK;
		public boolean mDataExist = true;
		public boolean mShowPrivateWarning = false;

		static InfoItem createInstance(String Title, String _val) {
			InfoItem _newItem = new InfoItem();
			_newItem.mTitle = Title;
			// Null, empty, or values that already equal the placeholder all become the placeholder
			// text with mDataExist false, so getView greys them out.
			if (_val == null || _val.length() == 0 || _val.equals("未填写")) {
				_newItem.mDataExist = false;
				_newItem.mConent = "未填写";
			} else {
				_newItem.mDataExist = true;
				_newItem.mConent = _val;
			}
			return _newItem;
		}
		
		static InfoItem createDurationInstance(String Title, Date _value) {
			InfoItem _newItem = new InfoItem();
			_newItem.mTitle = Title;
			if (_value == null) {
				_newItem.mDataExist = false;
				_newItem.mConent = "未填写";
			} else {
				// Content is the formatted start date, a fixed suffix, then DateHelper.getAge of
				// that date cast to int and a closing unit. A null date gives the placeholder
				// instead.
				int _age = (int) DateHelper.getAge(_value);
				_newItem.mDataExist = true;
				_newItem.mConent =  DateHelper.dateToString(_value) + "至今" + String.valueOf(_age) +"年" ;
			}
			return _newItem;
		}
		
		static InfoItem createInstance(String Title, Date _value) {
			InfoItem _newItem = new InfoItem();
			_newItem.mTitle = Title;
			if (_value == null) {
				_newItem.mDataExist = false;
				_newItem.mConent = "未填写";
			} else {
				_newItem.mDataExist = true;
				_newItem.mConent = DateHelper.dateToString(_value);
			}
			return _newItem;
		}
	}
}
