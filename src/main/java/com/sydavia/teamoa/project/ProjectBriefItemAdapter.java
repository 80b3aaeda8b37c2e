/*
 * Adapter that shows each ProjectInfo as a name plus a state label, reusing row views through a
 * ViewHolder kept in the view tag. An Active value of 1 shows the R.string.进行中 label with the name
 * in blue; any other value shows R.string.已结束 with the name in dark text. The adapter stores the
 * caller's list reference as given, so setData is the way to switch to a different list.
 */
package com.sydavia.teamoa.project;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.ProjectInfo;
import com.sydavia.teamoa.data.ShadingApp;

import java.util.ArrayList;

public class ProjectBriefItemAdapter extends BaseAdapter
{

    private LayoutInflater inflater;
    private ArrayList<ProjectInfo> mItems = null;
    private Activity mHostActivity = null;

    public ProjectBriefItemAdapter(Activity context,ArrayList<ProjectInfo> _items) {
        mHostActivity   = context;
        inflater        = LayoutInflater.from(mHostActivity);
        mItems          = _items;
    }

    public void setData(ArrayList<ProjectInfo> _items){
        mItems          = _items;
        // Both notifications are sent so the attached list rebuilds its rows from the new list.
        notifyDataSetInvalidated();
        notifyDataSetChanged();
    }

    public ProjectInfo GetProjectItem(int idx){
        return mItems.get(idx);
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be created before any data is available.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item ID.
        return i;
    }

    @Override
    public View getView(int i, View _oldView, ViewGroup parent) {
        ViewHolder holder = null;

        int _idx = i;

        ProjectInfo _item = mItems.get(_idx);

        View view = _oldView;
        // A fresh row is inflated without attaching it to the parent, then gets a ViewHolder in
        // its tag and the default font. A recycled row reuses its tagged holder, which avoids
        // repeated findViewById calls.
        if (view == null) {
            view = inflater.inflate(R.layout.item_project_brief_info_layout, parent, false);

            holder = new ViewHolder();
            holder.TextProjectName = (TextView)view.findViewById(R.id.TextProjectName);
            holder.TextProjectState = (TextView)view.findViewById(R.id.TextProjectState);
            view.setTag(holder);
            ShadingApp.setDefaultFont(view);
        }
        else
        {
            if(view.getTag() != null) {
                holder = (ViewHolder) view.getTag();
            }
        }

        if(_item != null){
            holder.TextProjectName .setText(_item.Name);
            // Active == 1 marks a running project; every other value is shown as ended.
            if(_item.Active == 1){
                holder.TextProjectState.setText(mHostActivity.getResources().getString(R.string.进行中));
                holder.TextProjectName  .setTextColor(mHostActivity.getResources().getColor(R.color.bk_color_blue));
            }
            else{
                holder.TextProjectState.setText(mHostActivity.getResources().getString(R.string.已结束));
                holder.TextProjectName .setTextColor(mHostActivity.getResources().getColor(R.color.text_color_dark));
            }
        }

        return view;
    }

    public class ViewHolder
    {
        public TextView TextProjectName     ;
        public TextView TextProjectState    ;

    }
}
