/*
 * Adapts a list of category groups holding ProjectInfo entries to an ExpandableListView: each
 * group is drawn as a splitter header and each child as a row with the project's name, member
 * count and a non-interactive avatar grid. Header text and colours depend only on the group
 * position, through the static setGroupView, which the hosting activity also calls for its pinned
 * header. Rows read the shared group list, which setData replaces as a whole, and avatars come
 * from TeamInfo.Instance. Child rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.sydavia.teamoa.project;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.ProjectInfo;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.uitool.UiHelper;
import com.sydavia.teamoa.user.MemeberListAdapter;

import java.util.ArrayList;

public class ProjectItemAdapter extends BaseExpandableListAdapter {
	
    /**
     * One category of projects. getGroupView takes its header text from the group position, not
     * from mCat or mColor.
     */
    static public class ProjectCatGroup
    {
    	public ArrayList<ProjectInfo> mItems = new ArrayList<ProjectInfo>();
    	public int mColor = 0xffffffff;
    	public String mCat = "进行中";
    }
    
    /**
     * Keeps the caller's list by reference, so the caller's later changes to it show up after a
     * notify call.
     */
    public ProjectItemAdapter(Activity context, ArrayList<ProjectCatGroup> _items) {
            
            mHostActivity = context;
            
            inflater = LayoutInflater.from(mHostActivity);

            
            mGroups = _items;
            
    }
    
    private ArrayList<ProjectCatGroup> mGroups = null;
    private Activity mHostActivity = null;
    private LayoutInflater inflater ;

    
    /**
     * Swaps in a whole new group list, then notifies both invalidation and change so the list view
     * rebuilds from the new data.
     */
    public void setData(ArrayList<ProjectCatGroup> _items)
    {
            mGroups = _items;
            notifyDataSetInvalidated();
            notifyDataSetChanged();
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
            return mGroups.get(groupPosition).mItems.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
            // The id is just the child position, so the same id repeats in every group.
            return childPosition;
    }

    /**
     * Binds one project row. A fresh view gets its holder built here; a recycled view reuses the
     * holder from its tag. Binding is skipped if either the item or the holder is null.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition,
    	    boolean isLastChild, View convertView, ViewGroup parent) {
    	    View _view = convertView;    	   
            ViewHolder holder = null;

    	    ProjectInfo _item = mGroups.get(groupPosition).mItems.get(childPosition);

            // Passing the parent with false takes layout params from the list without attaching
            // the row to it.
            if (_view == null) {
            		_view = inflater.inflate(R.layout.item_project_info_layout,parent, false);
		            holder = new ViewHolder();

		            assert(_view != null);
		            
		            holder.TextProjectName = (TextView)_view.findViewById(R.id.TextProjectName);
		            holder.TextMemeberCount = (TextView)_view.findViewById(R.id.TextMemeberCount);
		            holder.AvatrList = (GridView)_view.findViewById(R.id.AvatarList);
		            
		            // Disables the avatar grid and turns off its focus so it does not take input
		            // or focus away from the row.
		            holder.AvatrList.setEnabled(false);
		            holder.AvatrList.setFocusable(false);
		            
		            _view.setTag(holder); 	
		            
		            ShadingApp.setDefaultFont(_view);
            }
            else
            {
		            // A recycled view without a tag leaves holder null, and the row is then
		            // returned unbound.
		            Object _tag = _view.getTag();
		            if (_tag != null)
		            	holder = (ViewHolder)_tag;
            }

            if (_item != null && holder != null) {
		            ProjectInfo _project = _item;
		            holder.TextProjectName.setText(_project.Name);
		            // For example, a project with 3 member ids shows "3人  ".
		            holder.TextMemeberCount.setText((String.valueOf(_project.Members.size()) + "人  "));
		            
		            // Looks up the member users in the shared TeamInfo and gives them to a fresh
		            // MemeberListAdapter on every bind.
		            ArrayList<UserInfo> _data = TeamInfo.Instance.GetMemeberList(_project.Members);		            
		            holder.AvatrList.setAdapter(new MemeberListAdapter(mHostActivity, _data, false, false));
		            
		            // Active 0 draws both texts in bk_gray. Any other value draws the name in
		            // bk_color_blue and the count in 0xff555555.
		            if (_project.Active ==0){
		            	holder.TextProjectName.setTextColor(this.mHostActivity.getResources().getColor(R.color.bk_gray));
		            	holder.TextMemeberCount.setTextColor(this.mHostActivity.getResources().getColor(R.color.bk_gray));
		            }else{
		            	holder.TextProjectName.setTextColor(this.mHostActivity.getResources().getColor(R.color.bk_color_blue));
			            holder.TextMemeberCount.setTextColor(0xff555555);
		            }
		            
		            
		            // Hands the grid and a column count of 6 to UiHelper so the nested grid is
		            // sized from its children.
		            final int  col = 6;
		            UiHelper.setGridViewHeightBasedOnChildren(holder.AvatrList, col );	
            }  
            
            return _view;
    }
    
    /**
     * Caches the row's subviews so recycled rows skip findViewById.
     */
    public class ViewHolder
    {
    	public TextView TextProjectName;
    	public TextView TextMemeberCount;
    	public GridView AvatrList;
     }

    @Override
    public int getChildrenCount(int groupPosition) {
            return mGroups.get(groupPosition).mItems.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
    	   		// Position -1 maps to group 0. Any other position outside the list throws from
    	   		// ArrayList.get.
    	   		int index = groupPosition;
	            if (groupPosition == -1)// -1 falls back to the first group
	            		index = 0;
            return mGroups.get(index);
    }

    @Override
    public int getGroupCount() {
            return mGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
            return groupPosition;
    }
    
    /**
     * Static so the pinned header can share it. Positions below 1, such as 0 or -1, get the "进行中"
     * label with divider colours, and any later position gets "已结束" with the darker colours.
     * Colours come from ShadingApp.Instance, since there is no adapter context here. The view is
     * forced visible on every call.
     */
    public static void setGroupView(View groupView, int firstVisibleGroupPos) {
    	
        TextView vTextCat = ((TextView) groupView.findViewById(R.id.Splitter));	
        vTextCat.setVisibility(View.VISIBLE);

        if (firstVisibleGroupPos <1  ){	    	
        	vTextCat.setText("进行中");		
        	vTextCat.setBackgroundColor(ShadingApp.Instance.getResources().getColor(R.color.分隔线灰色));
        	vTextCat.setTextColor(ShadingApp.Instance.getResources().getColor(R.color.黑色字体));
        }else{
        	vTextCat.setText("已结束");				
        	vTextCat.setBackgroundColor(ShadingApp.Instance.getResources().getColor(R.color.浅黑色字体));
        	vTextCat.setTextColor(ShadingApp.Instance.getResources().getColor(R.color.亮灰色字体));
        }
        
        ShadingApp.setDefaultFont(groupView);
	} 

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
            
            final ProjectCatGroup group = mGroups.get(groupPosition);
            View view = null;
        	            
            if (convertView == null) {
                    // A new header is inflated with no parent. A recycled one is reused as is and
                    // restyled by setGroupView.
                    view = inflater.inflate(R.layout.item_project_info_splitter_layout, null);
            } else {
                    view = convertView;
            }
            
            setGroupView(view, groupPosition);
	            
            return view;
    }

    @Override
    public boolean hasStableIds() {
            return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets taps on a row reach the list's child click listener.
            return true;
    }

}
