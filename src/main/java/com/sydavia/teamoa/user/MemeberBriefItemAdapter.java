/*
 * Lists team members as avatar rows, mixed with header rows for entries whose mUser is null.
 * ShowInfo picks one detail for each member row's right column and the matching caption for each
 * header row; getView reads it on every call. Rows reuse views through ViewHolder tags. In phone
 * mode, tapping a row with a non-empty number starts a call.
 */
package com.sydavia.teamoa.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class MemeberBriefItemAdapter extends BaseAdapter{

	/**
	 * The caption and the value for each constant are fixed in getView and setInfo.
	 */
	public enum InfoType {Info_TelNo,Info_JoinTime,Info_Age,Info_OnJobTime,Info_OnProTime};
	public class ViewHolder{
		public TextView TextUserName;
        public TextView TextPhone;
        public CircleImageView Avatar;  
	}
	
	/**
	 * With mUser null the row is a header that shows mTitle in place of member details.
	 */
	public static class UserInfoItem{
		public UserInfo mUser = null;
		public String   mTitle= null;
		public int      mTitleColor = Color.BLACK;
	}
	
	
	/**
	 * Rows already on screen keep their text until getView binds them again.
	 */
	public InfoType ShowInfo = InfoType.Info_TelNo;
	
	private DisplayImageOptions  options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	private ArrayList<UserInfoItem>  mItems   = null;
	private Activity           mHostActivity = null;
	private LayoutInflater     inflater;
	
	public MemeberBriefItemAdapter(Activity context,ArrayList<UserInfoItem> _items) {
		mHostActivity = context;
		this.inflater = LayoutInflater.from(mHostActivity);
		
		mItems = _items;
	}

	public void setData(ArrayList<UserInfoItem> _items){
		mItems = _items;
		this.notifyDataSetInvalidated();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns null for header rows; a position past the list throws IndexOutOfBoundsException.
	 */
	public UserInfo GetUserItem(int idx){
		return mItems.get(idx).mUser;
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
		return position;
	}

	@Override
	public View getView(int position, View _oldView, ViewGroup parent) {
		int _idx = position;
		
		UserInfoItem _item = mItems.get(_idx);

		ViewHolder     holder = null;
		View           convertView = _oldView;
        if (convertView == null) {
        	
        	// Passing the parent with attachToRoot false keeps the layout's root parameters
        	// without attaching the view here.
        	convertView = inflater.inflate(R.layout.item_memeber_brief_info_layout, parent, false);   
            
            holder = new ViewHolder();
            holder.TextUserName = (TextView) convertView.findViewById(R.id.Title);
            holder.TextPhone = (TextView) convertView.findViewById(R.id.TextPhone);
            holder.Avatar = (CircleImageView) convertView.findViewById(R.id.Avatar);
            convertView.setTag(holder);
            ShadingApp.setDefaultFont(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();  
        }

        if( null == _item.mUser ){
        	// section header row: title plus the caption of the shown info column
        	convertView.findViewById(R.id.MemeberInfo).setVisibility(View.GONE);
            convertView.findViewById(R.id.Splitter).setVisibility(View.VISIBLE);
            ((TextView)convertView.findViewById(R.id.TextStatis)).setText(_item.mTitle);
            
            TextView TextMemeberInfo = (TextView) convertView.findViewById(R.id.TextMemeberInfo);
            if( ShowInfo == InfoType.Info_TelNo )
            	TextMemeberInfo.setText("电话");
            else if( ShowInfo == InfoType.Info_Age )
            	TextMemeberInfo.setText("年龄");
            else if( ShowInfo == InfoType.Info_JoinTime )
            	TextMemeberInfo.setText("入职时间");
            else if( ShowInfo == InfoType.Info_OnJobTime )
            	TextMemeberInfo.setText("工作时间");
            else if( ShowInfo == InfoType.Info_OnProTime )
            	TextMemeberInfo.setText("入行时间");
        }else{
        	// Both visibilities are set every time because a recycled view may come from a header
        	// row.
        	convertView.findViewById(R.id.MemeberInfo).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.Splitter).setVisibility(View.GONE);
            setInfo(holder.TextPhone,_item.mUser);
            holder.TextUserName.setText(_item.mUser.Name);
            
			// Same avatar URL pattern as the profile group header; the default avatar shows until
			// the image loads, and also if it fails.
			String HeadUrl = SysCfg.ROOT_URL + "head/"+_item.mUser._id+".jpg";
			ImageLoader.getInstance().displayImage(HeadUrl, holder.Avatar, options, null);
        }
        
		return convertView;			
	}
	
	/**
	 * Clears the click listener first, so a recycled view from a phone row does not keep dialing
	 * in other modes. An age that truncates to 0 shows blank, as does an unset JoinTeamTime,
	 * JoinJobTime or JoinProTime. Years are whole numbers, so 4.9 shows as 4.
	 */
	void setInfo(TextView _telText,final UserInfo _item){
		_telText.setOnClickListener(null);
		if( ShowInfo == InfoType.Info_TelNo )
    		setTelNo(_telText,_item.Phone);
    	else if( ShowInfo == InfoType.Info_Age ){
    		int _Age = (int)DateHelper.getAge(_item.BirthDay); 
    		if( _Age == 0){
    			_telText.setText("");
    		}else{
    			_telText.setText( _Age + "岁");
    		}
    	}else if( ShowInfo == InfoType.Info_JoinTime ){
    		if( _item.JoinTeamTime != null ){
    			String _text = DateHelper.dateToString(_item.JoinTeamTime);
    			_telText.setText( _text );
    		}else
    			_telText.setText( "" );
    	}else if( ShowInfo == InfoType.Info_OnJobTime ){
    		if( _item.JoinJobTime != null ){
    			String _text = "工作"+(int)DateHelper.getAge(_item.JoinJobTime)+"年";
    			_telText.setText( _text );
    		}else
    			_telText.setText( "" );
    	}else if( ShowInfo == InfoType.Info_OnProTime ){
    		if( _item.JoinProTime != null ){
    			String _text = "入行"+(int)DateHelper.getAge(_item.JoinProTime)+"年";
    			_telText.setText( _text );
    		}else
    			_telText.setText( "" );
    	}
	}
	
	/**
	 * The number must be non-null because its length is read. An empty number shows blank with no
	 * listener; otherwise a tap sends ACTION_CALL with a tel: URI, which needs the CALL_PHONE
	 * permission to start.
	 */
	void setTelNo(TextView _telText,final String _telNo){
		_telText.setText( _telNo );
		
		if( _telNo.length() > 0 ){
			_telText.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View _view) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri  
							.parse("tel:" + _telNo ));  
					mHostActivity.startActivity(intent);
				}
				
			});
		}
	}
}
