/*
 * Backs an expandable list of profile sections: each GroupItem becomes a group header, and each of
 * its InfoItems becomes a title-and-content child row. A header is a member card with avatar, name
 * and a brief line when mUser is set. Otherwise it is a splitter with an optional private marker.
 * The static saveGroupInfo and setupGroupView fill a group view's holder and then its contents,
 * and getGroupView calls both in that order. Child views are reused through ChildHolder tags, and
 * missing values become grey placeholder rows through the InfoItem factories.
 */
package com.sydavia.teamoa.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.CircleImageView;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.SysCfg;
import com.sydavia.teamoa.data.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class InfoItemAdapter extends BaseExpandableListAdapter{

	/**
	 * One child row; when mDataExist is false, getChildView draws the content in the light grey
	 * color instead of the dark one.
	 */
	public static class InfoItem{
		public String mTitle = "";
		public String mConent = "";
		public int mColor = Color.BLACK;
		public boolean mDataExist = true;
		
		/**
		 * A null or empty value yields the fixed placeholder text with mDataExist false; any other
		 * string is shown as given.
		 */
		static InfoItem createInstance(String Title,String _val){
			InfoItem _newItem = new InfoItem();
			_newItem.mTitle = Title;
			if( null == _val || _val.length() == 0 ){
				_newItem.mDataExist = false;
				_newItem.mConent    = "未填写";
			}else{
				_newItem.mDataExist = true;
				_newItem.mConent    = _val;
			}
			return _newItem;
		}
		
		/**
		 * Content is the start date, a fixed connecting text and the result of DateHelper.getAge
		 * with its fraction cut off, so 3.7 shows as 3. A null date gives the placeholder.
		 */
		static InfoItem createDurationInstance(String Title,Date _value){
			InfoItem _newItem = new InfoItem();
			_newItem.mTitle = Title;
			if( null == _value ){
				_newItem.mDataExist = false;
				_newItem.mConent    = "未填写";
			}else{
				int _age       = (int)DateHelper.getAge(_value);
				_newItem.mDataExist = true;
				_newItem.mConent    = DateHelper.dateToString(_value) + "至今" + String.valueOf(_age) + "年";
			}
			return _newItem;
		}
		
		static InfoItem createInstance(String Title,Date _value){
			InfoItem _newItem = new InfoItem();
			_newItem.mTitle = Title;
			if( null == _value ){
				_newItem.mDataExist = false;
				_newItem.mConent    = "未填写";
			}else{
				_newItem.mDataExist = true;
				_newItem.mConent    = DateHelper.dateToString(_value);
			}
			return _newItem;
		}
	}
	
	/**
	 * A set mUser makes the header a member card. With mUser null the header is a splitter, and
	 * mPrivateGroup decides whether the private marker shows.
	 */
	public static class GroupItem{
		public UserInfo        mUser    = null;
		public ArrayList<InfoItem> mItems   = new ArrayList<InfoItem>();
		public boolean         mPrivateGroup = false;
		
		/**
		 * Content is four spaces, not null, so getChildView takes its normal branch: an empty
		 * title, grey blank content and a visible splitter line.
		 */
		public void addSpace(){
			InfoItem _item = new InfoItem();
			_item.mConent = "    ";
			_item.mDataExist = false;
			_item.mTitle = "";
			mItems.add(_item);
		}
		
		public void add(String Title,String _val){
			mItems.add(InfoItem.createInstance(Title, _val));
		}
		
		public void addDurartion(String Title,Date _value){
			mItems.add(InfoItem.createDurationInstance(Title,_value));
		}
		
		public void add(String Title,Date _val){
			mItems.add(InfoItem.createInstance(Title, _val));
		}
	}
	
	private Activity           mHostActivity     = null;
	private LayoutInflater     inflater;
	private ArrayList<GroupItem>   mGroups  = null;

	/**
	 * Static, so every adapter shares one set of options. The default avatar shows while loading,
	 * for an empty URI and on failure, and RGB_565 stores two bytes per pixel.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	public InfoItemAdapter(Activity context,ArrayList<GroupItem> _data) {
		mHostActivity = context;
		this.inflater = LayoutInflater.from(mHostActivity);

		mGroups   = _data;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list reach this
	 * adapter.
	 */
	public void setData(ArrayList<GroupItem> _data){
		mGroups = _data;
		this.notifyDataSetInvalidated();
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroups.get(groupPosition).mItems.size();
	}

	/**
	 * Position -1 falls back to the first group; any other position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		int i=0;

		if (groupPosition == -1)
		{
			i = 0;
		}
		else
		{
			i = groupPosition;
		}
		   
        return mGroups.get(i);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroups.get(groupPosition).mItems.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	public static class GroupHolder{
		public CircleImageView Avatar;  // 头像图片
		public TextView TextBrief;         // 简介
		public TextView TextUserName;  // 姓名
	}
	
	public static class ChildHolder{
		public TextView TextTitle;
		public TextView TextConent;		
	}
	
	/**
	 * Must run on a freshly inflated group view before setupGroupView, which reads this holder
	 * back from the view tag.
	 */
	public static void saveGroupInfo(View convertView){
		GroupHolder groupHolder = new GroupHolder();
        groupHolder.Avatar = (CircleImageView) convertView
        		.findViewById(R.id.Avatar);  // 头像图片
        groupHolder.TextBrief = (TextView) convertView.findViewById(R.id.UserInfo);         // 简介
        groupHolder.TextUserName = (TextView) convertView.findViewById(R.id.Title);  // 姓名        
        convertView.setTag(groupHolder);
	}
	
	public static void setupGroupView(View convertView,GroupItem _group){
		GroupHolder groupHolder = (GroupHolder)convertView.getTag();			
		
		String HeadUrl = null;
		
		if (_group.mUser != null ) {
			convertView.findViewById(R.id.MemeberInfo).setVisibility(View.VISIBLE);
        	convertView.findViewById(R.id.Splitter).setVisibility(View.GONE);
        	convertView.findViewById(R.id.TextPrivate).setVisibility(View.GONE);
        	ShadingApp.setDefaultFont(convertView);

        	String s;
			// Gender 0 selects the first label and every other value the second. Age and years at
			// work are appended only when their dates are set and getAge returns less than 200.
			if (_group.mUser.Gender == 0)
				s = "男";
			else
				s = "女";

			if (null != _group.mUser.BirthDay) {
				float _age = DateHelper.getAge(_group.mUser.BirthDay);
				if( _age < 200)
					s += "-" + String.valueOf((int) _age) + "岁";
			}

			if (null != _group.mUser.JoinJobTime) {
				float _age = DateHelper.getAge(_group.mUser.JoinJobTime);
				if(_age < 200)
					s += "-工作" + String.valueOf((int) _age) + "年";
			}
			
			groupHolder.TextBrief.setText(s);
			groupHolder.TextUserName.setText(_group.mUser.Name);
			
        	// The avatar URL is the configured root, the head path and the user id with a .jpg
        	// suffix; ImageLoader shows the default avatar until the image loads.
        	HeadUrl = SysCfg.ROOT_URL + "head/"+_group.mUser._id+".jpg";
			ImageLoader.getInstance().displayImage(HeadUrl,
					groupHolder.Avatar,options,null);
		}
        else
        {
        	convertView.findViewById(R.id.MemeberInfo).setVisibility(View.GONE);
        	convertView.findViewById(R.id.Splitter).setVisibility(View.VISIBLE);
        	// Only the private marker varies here; the member card is always hidden in this
        	// branch.
        	if( _group.mPrivateGroup )
        		convertView.findViewById(R.id.TextPrivate).setVisibility(View.VISIBLE);
        	else
        		convertView.findViewById(R.id.TextPrivate).setVisibility(View.GONE);
        	ShadingApp.setDefaultFont(convertView);
        }
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		GroupItem _group = mGroups.get(groupPosition);
		if (convertView == null) {
			// Inflated without a parent, then saveGroupInfo attaches the holder; setupGroupView
			// below runs for both new and recycled views.
			convertView = inflater.inflate(R.layout.item_user_info_group, null);
			groupHolder = new GroupHolder();			
			saveGroupInfo(convertView);
		} else {
			groupHolder = (GroupHolder)convertView.getTag();
		}
		setupGroupView(convertView,_group);
		ShadingApp.setDefaultFont(convertView);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = inflater.inflate(R.layout.item_info_item, null);
			childHolder.TextTitle = (TextView) convertView.findViewById(R.id.Title);
			childHolder.TextConent = (TextView) convertView.findViewById(R.id.Content);
			
			convertView.setTag(childHolder);
			ShadingApp.setDefaultFont(convertView);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		
		GroupItem _group = mGroups.get(groupPosition);		
		InfoItem _item = _group.mItems.get(childPosition);
		
		// The InfoItem factories and addSpace never leave content null. This blank row with a
		// hidden splitter therefore appears only when mConent is set to null directly.
		if( _item.mConent == null){
			childHolder.TextTitle.setText("");
			childHolder.TextConent.setText("");	
			convertView.findViewById(R.id.SplitterLine).setVisibility(View.GONE);
		}else{
			childHolder.TextTitle.setText(_item.mTitle);
			childHolder.TextConent.setText(_item.mConent);	
			// The color is set on both paths because a recycled view keeps the color from its
			// previous row.
			if( !_item.mDataExist ){
				childHolder.TextConent.setTextColor(mHostActivity.getResources().getColor(R.color.亮灰色字体));
			}else{
				childHolder.TextConent.setTextColor(mHostActivity.getResources().getColor(R.color.浅黑色字体));
			}
			convertView.findViewById(R.id.SplitterLine).setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
