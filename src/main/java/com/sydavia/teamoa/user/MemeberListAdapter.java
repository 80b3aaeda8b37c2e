/*
 * Feeds a grid of team members to an Android AdapterView. Each cell shows a round avatar loaded in
 * the background from the server, the member's name, a check mask when selection is on, and
 * waiting, accepted or rejected status icons when those are enabled. Members arrive either as
 * ready-made items or as user records that are filtered into items. When the new button is enabled
 * it takes one extra cell after the last member. Callers change selection through the index-based
 * methods, passing the cell view returned by getView so its mask is redrawn at once.
 */
package com.sydavia.teamoa.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.CircleImageView;
import com.sydavia.teamoa.data.ObjectSelect.MemeberItem;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.SysCfg;
import com.sydavia.teamoa.data.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MemeberListAdapter extends BaseAdapter {
	/**
	 * The avatar placeholder is used while loading, for an empty URL and on failure; RGB_565 uses
	 * half the bitmap memory of ARGB_8888 but drops alpha.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar) 
			.showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();// 构建完成
	   
	private Context context;
	/**
	 * When true, getCount reports one extra position after the members, and that position is drawn
	 * as the add button.
	 */
	private boolean HasNewButton = false;
	private boolean LargeIcon = false;
	private boolean IsSelectable = false;
	
	/**
	 * Public flag read on each getView call; status icons appear only for member cells while it is
	 * set.
	 */
	public boolean IsShowStatus = false;
	
	/**
	 * The ArrayList constructor and setData(ArrayList) keep the caller's list itself, while
	 * setData(List) clears and refills this list in place.
	 */
	public ArrayList<MemeberItem> mItems = null;

	public MemeberListAdapter(Context context,
			ArrayList<MemeberItem> _data,
			boolean _HasNewButton,
			boolean largeIcon,
			boolean bSelectable) {
		IsSelectable = bSelectable;
		this.context = context;
		mItems =_data;
		HasNewButton = _HasNewButton;
		LargeIcon = largeIcon;
		
		Init();
	}
	
	public MemeberListAdapter(Context context,
			List<UserInfo> _data,
			boolean _HasNewButton,
			boolean largeIcon) {
		this.context = context;
		setData(_data);
		HasNewButton = _HasNewButton;
		LargeIcon = largeIcon;
		
		Init();
	}
	
	public MemeberListAdapter(Context context,
			List<UserInfo> _data,
			boolean _HasNewButton,
			boolean largeIcon,
			boolean bSelectable) {
		IsSelectable = bSelectable;
		this.context = context;
		setData(_data);
		HasNewButton = _HasNewButton;
		LargeIcon = largeIcon;
		
		Init();
	}

	private void Init() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar) 
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 构建完成
	}

	@Override
	public int getCount() {
		// Example: 3 members with the new button gives 4, and position 3 is the button.
		return HasNewButton ? mItems.size() + 1 : mItems.size();
	}

	public void setData(ArrayList<MemeberItem> _data) {
		mItems = _data;
	}
	
	/**
	 * Null data leaves the current items untouched. Otherwise the list is cleared and refilled
	 * with only the non-null users whose IsLeave is not 1 and whose Permission is not -1, each
	 * starting unselected; for example, 5 users including one leaver give 4 items.
	 */
	public void setData(List<UserInfo> data) {
		if (data != null) {
			if (mItems == null) {
				mItems = new ArrayList<MemeberItem>();
			}
			mItems.clear();
			for (int i = 0; i < data.size(); i ++) {
				UserInfo _info = data.get(i);
				if (_info != null && _info.IsLeave != 1 && _info.Permission != -1) {
					MemeberItem _item = new MemeberItem();
					_item.mUserInfo = _info;
					_item.mItemSelect = false;
					mItems.add(_item);
				}
			}
		}
	}
	
	public void setEditable(boolean _isEditable) {
		HasNewButton = _isEditable;
	}
	
	public boolean isEditable() {
		return HasNewButton; 
	}
	
	public void setSelectable(boolean _isSelectable) {
		IsSelectable = _isSelectable;
	}

	/**
	 * All flags are cleared first, so afterwards exactly the ids that MemeberItem.find locates are
	 * selected, and ids with no match are ignored. Visible masks change only when the cells are
	 * bound again.
	 */
	public void SelectMemember(ArrayList<String> MemeberIds) {
		for (int i = 0; i < mItems.size(); i ++) {
			mItems.get(i).mItemSelect = false;
		}
		
		for (int i = 0; i < MemeberIds.size(); i ++) {
			MemeberItem _item = MemeberItem.find(MemeberIds.get(i), mItems);
			if (_item != null) {
				_item.mItemSelect = true;
			}
		}
	}
	
	public UserInfo GetUserInfo(int i) {
		// The index clamps to the last member, so the add-button position, which equals
		// mItems.size(), maps to the last item: with 3 members, index 3 returns index 2.
		if (i >= mItems.size()) i = mItems.size() - 1;
		return mItems.get(i).mUserInfo;
	}
	
	@Override
	public Object getItem(int i) {
		// Same clamp as GetUserInfo, so the add-button position returns the last member item.
		if (i >= mItems.size()) i = mItems.size() - 1;
		return mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	/**
	 * The view must be a cell from getView, whose tag holds the ViewHolder. The flag is stored
	 * even when selection is off, but the mask is drawn only if IsSelectable is set; invalidate
	 * repaints the avatar with the new mask.
	 */
	public void setSelect(int idx, View view, boolean select) {
		mItems.get(idx).mItemSelect = select;
		ViewHolder _holder = (ViewHolder)view.getTag();
		
		MemeberItem _info = mItems.get(idx);
		if (_info.mItemSelect && IsSelectable) {
			_holder.avatar.mSelectMask = (BitmapDrawable)context.getResources().getDrawable(R.drawable.mask_check);
		} else {
			_holder.avatar.mSelectMask = null;
		}
		_holder.avatar.invalidate();
	}
	
	public void toggleSelect(int idx, View view) {
		MemeberItem _info = mItems.get(idx);
		setSelect(idx, view, !_info.mItemSelect);
	}
	
	/**
	 * Items with no user info are left showing whatever the recycled view already had.
	 */
	private void showMemeber(MemeberItem _info, ViewHolder _holder) {
		if (_info.mUserInfo != null) {
			// Reset to the placeholder first, so a recycled cell does not show the previous
			// member's picture until the new load finishes.
			_holder.avatar.setImageResource(R.drawable.default_avatar);
			_holder.name.setText(_info.mUserInfo.Name);

			// Needed because the add-button cell hides the name and cells are reused.
			_holder.name.setVisibility(View.VISIBLE);
			if (_info.mItemSelect && IsSelectable) {
				_holder.avatar.mSelectMask = (BitmapDrawable)context.getResources().getDrawable(R.drawable.mask_check);
			} else {
				_holder.avatar.mSelectMask = null;
			}
			
			// The avatar URL comes from the user id: id u1 becomes ROOT_URL + head/u1.jpg, and the
			// loader caches it in memory and on disk as the options say.
			String HeadUrl = SysCfg.ROOT_URL + "head/" + _info.mUserInfo._id + ".jpg";
			ImageLoader.getInstance().displayImage(HeadUrl,
					_holder.avatar, options,
					new SimpleImageLoadingListener() {
					    @Override
					    public void onLoadingStarted(String imageUri, View view) {
					    }

					    @Override
					    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					    }
					    
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view, int current, int total) {
						}
					});
		}
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		// Cells are inflated only when no recycled view is supplied; the holder stored as the tag
		// avoids repeated findViewById calls.
		if (view == null)
		{
			if (LargeIcon) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_grid_memeber_large, null);
			} else {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_grid_memeber, null);
			}

			CircleImageView imageView = (CircleImageView) view
					.findViewById(R.id.team_admin_list_item_avatar);

			TextView name = (TextView) view
					.findViewById(R.id.team_admin_list_item_name);

			ViewHolder holder = new ViewHolder();
			holder.avatar = imageView;
			holder.name = name;
			
			// A layout may lack these status views, which is why they are null-checked before
			// being hidden.
			holder.status_wating = (ImageView)view.findViewById(R.id.ImgWaiting);
			holder.status_reject = (ImageView)view.findViewById(R.id.ImgReject);
			holder.status_accept = (ImageView)view.findViewById(R.id.ImgAccept);
			
			
			view.setTag(holder);
			
			ShadingApp.setDefaultFont(view);
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// All status icons are hidden on every bind, since a recycled view may still show an
		// earlier row's state.
		if (holder.status_wating != null) holder.status_wating.setVisibility(ImageView.GONE);
		if (holder.status_accept != null) holder.status_accept.setVisibility(ImageView.GONE);
		if (holder.status_reject != null) holder.status_reject.setVisibility(ImageView.GONE);

		// With the add button on, the last position always draws the button and never a member.
		if (HasNewButton && i == getCount() - 1) { // 最后一个
			holder.avatar.setImageResource(R.drawable.btn_new_2);
			holder.name.setVisibility(View.INVISIBLE);
		} else {
			showMemeber(mItems.get(i), holder);
		}
		

		// 设置显示状态
		if (IsShowStatus && i < mItems.size()) {
			// The i < mItems.size() test excludes the add-button cell. Status 0 shows waiting, 1
			// shows accepted and -1 shows rejected; any other value leaves all three hidden.
			int _status = mItems.get(i).mStatus;
			
			if (_status == 0) 
				holder.status_wating.setVisibility(ImageView.VISIBLE);
			if (_status == 1) 
				holder.status_accept.setVisibility(ImageView.VISIBLE);
			if (_status == -1) 
				holder.status_reject.setVisibility(ImageView.VISIBLE);
		}
		
		return view;
	}

	class ViewHolder {
		public CircleImageView avatar;
		public TextView name;
		
		public ImageView status_wating = null;
		public ImageView status_reject = null;
		public ImageView status_accept = null;
	}
}
