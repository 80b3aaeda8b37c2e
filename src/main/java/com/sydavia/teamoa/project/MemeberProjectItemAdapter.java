/*
 * Feeds a ListView with one row per team member. Each row shows the member's name, an avatar
 * loaded from its URL through Universal Image Loader, and a flow of tags for each of the member's
 * projects whose Active value is nonzero. A tap on a row's ProjectInfo area goes to the listener
 * set with setItemClickListener, passing the row position directly instead of going through the
 * ListView. Row views are recycled through a ViewHolder kept in the view tag.
 */
package com.sydavia.teamoa.project;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.CircleImageView;
import com.sydavia.teamoa.control.FlowLayout;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.SysCfg;
import com.sydavia.teamoa.data.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MemeberProjectItemAdapter extends BaseAdapter {

    AdapterView.OnItemClickListener mItemClickListener = null;
    /**
     * The default avatar shows while loading, for an empty URL and on failure. Images are cached
     * in memory and on disk and decoded as RGB_565, which takes 2 bytes per pixel instead of the 4
     * of ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_avatar)
            .showImageForEmptyUri(R.drawable.default_avatar)
            .showImageOnFail(R.drawable.default_avatar)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Keeps the caller's list by reference; a null list gives zero rows in getCount.
     */
    private ArrayList<UserInfo> mItems = null;
    private Activity mHostActivity = null;
    private LayoutInflater inflater;

    public MemeberProjectItemAdapter(Activity context, ArrayList<UserInfo> _items) {
        mHostActivity = context;
        inflater = LayoutInflater.from(mHostActivity);
        mItems = _items;

    }


    public void setItemClickListener(
            AdapterView.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * idx must lie between 0 and getCount()-1.
     */
    public UserInfo GetUser(int idx) {
        return mItems.get(idx);
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Returns null for every position; GetUser is the way to reach a member.
     */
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
        final int _idx = position;

        final UserInfo  _item = mItems.get(_idx);

        View view = _oldView;
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_memeber_project_list_layout, parent, false);

            holder = new ViewHolder();
            final View _btnHolder = view.findViewById(R.id.ProjectInfo);
            // The listener is attached only when the view is first inflated, and it reads
            // holder.position at click time rather than a position captured at inflation.
            _btnHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    // The AdapterView argument is null and the id is 0, so a receiving listener
                    // can rely only on the position.
                    if (mItemClickListener != null)
                        mItemClickListener.onItemClick(null, _view,
                                holder.position, 0);
                }
            });

            assert view != null;
            holder.mTipsContainer = (FlowLayout) view.findViewById(R.id.TipsContainer);
            holder.TextProjectCount = (TextView) view.findViewById(R.id.TextProjectCount);
            holder.TextUserName = (TextView) view.findViewById(R.id.Title);
            holder.Avatar = (CircleImageView) view.findViewById(R.id.ImgAvatar);

            view.setTag(holder);
            ShadingApp.setDefaultFont(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // recycled views must report the row they currently show
        holder.position = position;

        // When the member is null, the recycled row keeps whatever it showed before.
        if(_item != null){
            // Removes the tags left by the member this recycled row showed before.
            holder.mTipsContainer.removeAllViews();
            holder.TextUserName.setText(_item.Name);
            // load avatar

            String HeadUrl = SysCfg.ROOT_URL + "head/" + _item._id
                    + ".jpg";
            // The address is ROOT_URL + "head/" + member id + ".jpg"; for the id abc it ends in
            // head/abc.jpg.
            ImageLoader.getInstance().displayImage(HeadUrl, holder.Avatar, this.options, null);

            // The count text shows only when the member has no projects. If the member has
            // projects but none is active, the text is hidden and no tags are added.
            if(_item.MyProjects == null || _item.MyProjects.size() == 0){
                holder.TextProjectCount.setVisibility(View.VISIBLE);
            }else {
                holder.TextProjectCount.setVisibility(View.GONE);
                for(int i = 0; i < _item.MyProjects.size(); i++){
                    if(_item.MyProjects.get(i).Active != 0) {
                        // Each tag is inflated without a parent, then added with
                        // MarginLayoutParams giving a margin of 5 on every side.
                        TextView _nameView = (TextView)((LayoutInflater) mHostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_project_name_layout, null);
                        _nameView.setText(_item.MyProjects.get(i).Name);
                        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(5, 5, 5, 5);
                        holder.mTipsContainer.addView(_nameView, lp);
                        ShadingApp.setDefaultFont(_nameView);
                    }
                }

            }
        }

        return view;
    }

    public class ViewHolder {

        public FlowLayout mTipsContainer;

        public CircleImageView Avatar;

        public TextView TextUserName;
        public TextView TextProjectCount;

        public int position;

    }



}
