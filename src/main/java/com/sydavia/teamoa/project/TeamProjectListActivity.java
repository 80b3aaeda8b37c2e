/*
 * Shows team projects in two tabs. The left tab is a pinned-header expandable list that splits
 * TeamInfo.Instance.Projects into ongoing (Active nonzero) and ended groups, each in reversed
 * ProjectComparator order. The right tab lists members and opens a per-member project list.
 * Project taps open ProjectEditActivity, the new button opens NewProjectActivity, and all child
 * screens use request code 1. A returned result code 1 with RESULT true rebuilds both tabs.
 * Leaving returns result code 1 with RESULT true and WHERE "Project".
 */
package com.sydavia.teamoa.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.PinnedHeaderExpandableListView;
import com.sydavia.teamoa.data.ProjectInfo;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.uitool.UiHelper;

import java.util.ArrayList;
import java.util.Collections;

public class TeamProjectListActivity extends  Activity implements View.OnClickListener ,PinnedHeaderExpandableListView.OnHeaderUpdateListener, ExpandableListView.OnGroupClickListener
{
        
        PinnedHeaderExpandableListView ProjectListView = null; 
        ListView MemeberProjectListView = null;
        
        /**
         * Rebuilt on each refresh with the ongoing group at index 0 and the ended group at index
         * 1, which matches setGroupView's position rule.
         */
        ArrayList<ProjectItemAdapter.ProjectCatGroup> mProjectGroupList = null;
        /**
         * Total project count at the last refresh. It decides whether the content or the empty
         * placeholder is shown.
         */
        int mProjectCount = 0;
        
        ProjectItemAdapter mProjectItemListAdapter = null;
        MemeberProjectItemAdapter mMemberProjectListAdapter = null;
        
        View TitleButtonBk = null;
        
        /**
         * Right-tab member tap: passes the user's id as "UserID". A null user is ignored.
         */
        AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				UserInfo _user = mMemberProjectListAdapter.GetUser(position);
				if (_user != null){
					Intent intent = new Intent();
					intent.putExtra("UserID",_user._id);
					intent.setClass(TeamProjectListActivity.this,MemebersProjectListActivity.class);	
					
					TeamProjectListActivity.this.startActivityForResult(intent,1);
					TeamProjectListActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				
			}
        };

        /**
         * Consumes header taps so groups cannot be collapsed. They stay expanded as
         * RefreshLeftTabData leaves them.
         */
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
        		int groupPosition, long id) {
                return true;
        }

        
        /**
         * The left background is whatever the layout set when the activity was created. The right
         * one is loaded from resources, and the two are swapped on tab change.
         */
        Drawable TitleButtonBk_Left = null;
        Drawable TitleButtonBk_Right = null;
        
        @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.ativtity_project_list);
        UiHelper.SetHeaderEvent(findViewById(R.id.Header), this); 
        findViewById(R.id.BtnLeftTab).setOnClickListener(this);
        findViewById(R.id.BtnRightTab).setOnClickListener(this);
        findViewById(R.id.BtnNewProject).setOnClickListener(this);
        
        TitleButtonBk = findViewById(R.id.TitleButtonBk);
        TitleButtonBk_Left = TitleButtonBk.getBackground();
        TitleButtonBk_Right = getResources().getDrawable(R.drawable.bk_right);

		// Order matters: InitLeftTab assigns ProjectListView and InitRightTab creates the member
		// adapter, and RefreshData uses both.
		InitLeftTab();
		InitRightTab();
		RefreshData(); 
    }
    
    @Override
    protected void onResume() {
    	ShadingApp.Instance.mMainAvitity = this;   	
        super.onResume();
    }
    
    private void OnNewProject()
    {
	    //启动编辑
	    Intent intent = new Intent();
		intent.setClass(this,NewProjectActivity.class);	
		
		this.startActivityForResult(intent,1);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);  
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent _argIntent) {

        super.onActivityResult(requestCode, resultCode, _argIntent);
        // Every child screen uses request code 1, so only the result code and the RESULT extra are
        // checked.
        if (resultCode == 1)
        {        	
        	boolean _isOK = false;
    		if (_argIntent.hasExtra("RESULT") && _argIntent.getBooleanExtra("RESULT",false)  )
    			_isOK = true;
    		
	        //编辑或新建成功，刷新项目列表
    		if ( _isOK)
    			RefreshData();        	
        }
    }
    
    
    private void InitLeftTab(){
    	
        ProjectListView = (PinnedHeaderExpandableListView) findViewById(R.id.ProjectListView);
        ProjectListView.setOnHeaderUpdateListener(this); 
		ProjectListView.setOnGroupClickListener(this); 
	 	// Opens the edit screen for the tapped project's _id. It returns false only when getChild
	 	// yields null, which leaves the tap unhandled.
	 	ProjectListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					
			    	boolean handled = true;
			    	
			    	ProjectItemAdapter _pjItemAdapter = TeamProjectListActivity.this.mProjectItemListAdapter;
		    		ProjectInfo _item = (ProjectInfo)_pjItemAdapter.getChild(groupPosition,childPosition);
			    	if (_item  == null)
			    	{
				    	handled = false;
			    	}
			    	else{
			    		
					    //启动编辑
					    Intent intent = new Intent();
					    intent.putExtra("Project", _item._id);	
						intent.setClass(TeamProjectListActivity.this,ProjectEditActivity.class);	
						
						TeamProjectListActivity.this.startActivityForResult(intent,1);
						TeamProjectListActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);  
						
			    	}
					return handled; 
				}
	        });
	 
	    
    }
    
    private void InitRightTab(){
		MemeberProjectListView = (ListView) findViewById(R.id.MemeberProjectListView);
		// The adapter wraps the shared member list, so a refresh only has to rebuild it and
		// notify.
		MemeberProjectListView.setAdapter(mMemberProjectListAdapter = new MemeberProjectItemAdapter(this, TeamInfo.Instance.Memebers));	
		mMemberProjectListAdapter.setItemClickListener(onItemClick);    	
    }
    
    private void RefreshData(){
    	RefreshLeftTabData();
    	RefreshRightTabData();    	
    	ShadingApp.setDefaultFont(this);
    }
    
    private void RefreshRightTabData(){
		// Rebuilds the per-member project data before notifying, so the list redraws from the
		// updated state.
		TeamInfo.Instance.BuildMemeberProjectList();
		mMemberProjectListAdapter.notifyDataSetChanged();
		mMemberProjectListAdapter.notifyDataSetInvalidated();
    }

    
    @Override
    public View getPinnedHeader() {
            View headerView = (ViewGroup)getLayoutInflater().inflate(
            		R.layout.item_project_info_splitter_layout, null);
            headerView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
            return headerView;
    }


    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
    	// For example, with group 1 at the top the header reads "已结束"; with group 0 it reads
    	// "进行中".
    	ProjectItemAdapter.setGroupView(headerView, firstVisibleGroupPos);
    }

    
    private void RefreshLeftTabData()
    {
        mProjectGroupList = new ArrayList<ProjectItemAdapter.ProjectCatGroup>();
        ProjectItemAdapter.ProjectCatGroup _runningGroup = new ProjectItemAdapter.ProjectCatGroup();
        _runningGroup.mCat  ="进行中";
        _runningGroup.mColor =0xffffffff;
        
        ProjectItemAdapter.ProjectCatGroup _endingGroup = new ProjectItemAdapter.ProjectCatGroup();
        _endingGroup.mCat  ="已结束";
        _endingGroup.mColor =0xffffffff;
        
        // Any nonzero Active, such as 1 or 2, goes to the running group. Only 0 goes to the ended
        // group.
        for ( int i = 0; i < TeamInfo.Instance.Projects.size() ; i++)
        {
        	ProjectInfo _info = TeamInfo.Instance.Projects.get(i);
        	if (_info.Active != 0)
        		_runningGroup.mItems.add(_info);
        	else
        		_endingGroup.mItems.add(_info);
        }
        
        // Sorting ascending and then reversing leaves each group in descending comparator order.
        Collections.sort(_runningGroup.mItems, new ProjectInfo.ProjectComparator());
        Collections.sort(_endingGroup.mItems, new ProjectInfo.ProjectComparator());
        Collections.reverse(_runningGroup.mItems);
        Collections.reverse(_endingGroup.mItems);
        mProjectCount = TeamInfo.Instance.Projects.size();

        
        mProjectGroupList.add(_runningGroup);
        mProjectGroupList.add(_endingGroup);
        
        // The first refresh creates and attaches the adapter. Later refreshes only swap its data.
        if (mProjectItemListAdapter == null){
        	mProjectItemListAdapter = new ProjectItemAdapter(this, mProjectGroupList);
        	ProjectListView.setAdapter(mProjectItemListAdapter);  
        }
        else
        {
        	mProjectItemListAdapter.setData(mProjectGroupList);
        }
        
        // Re-expands every group after each rebuild, since the list is repopulated and header
        // clicks cannot expand groups.
        for (int i=0; i< mProjectGroupList.size(); i++)
        {
                ProjectListView.expandGroup(i);
        }
        
        showPlaceHolder();  	
    	
    }
    
    /**
     * With 0 projects the content is hidden and EmptyHolder is shown. Otherwise the reverse.
     */
    private void showPlaceHolder(){
        if (mProjectCount >0){
         	this.findViewById(R.id.ContentHolder).setVisibility(View.VISIBLE);
           	this.findViewById(R.id.EmptyHolder).setVisibility(View.GONE);
    	}
    	else{
        	this.findViewById(R.id.ContentHolder).setVisibility(View.GONE);
           	this.findViewById(R.id.EmptyHolder).setVisibility(View.VISIBLE);
    	}
    }
    
    private  void ShowLeftTab(){
    	
    	showPlaceHolder();
    	 
    	this.findViewById(R.id.LeftTabView).setVisibility(View.VISIBLE);
    	this.findViewById(R.id.RightTabView).setVisibility(View.GONE);
    	
    	TextView BtnLeftTab = ((TextView)findViewById(R.id.BtnLeftTab));
    	BtnLeftTab.setTextColor(0xffffffff) ;
    	TextView BtnRightTab = ((TextView)findViewById(R.id.BtnRightTab));
    	BtnRightTab.setTextColor(this.getResources().getColor(R.color.bk_color_blue)   );
    	
		TitleButtonBk.setBackground(TitleButtonBk_Left);
    	
    } 
    
    private  void ShowRightTab(){
    	
    	showPlaceHolder();
   	
    	// Hides EmptyHolder after showPlaceHolder, so the empty placeholder never appears on the
    	// member tab.
    	this.findViewById(R.id.EmptyHolder).setVisibility(View.GONE);
    	this.findViewById(R.id.LeftTabView).setVisibility(View.GONE);
    	this.findViewById(R.id.RightTabView).setVisibility(View.VISIBLE); 
    	
    	TextView BtnLeftTab = ((TextView)findViewById(R.id.BtnLeftTab));
    	BtnLeftTab.setTextColor(this.getResources().getColor(R.color.bk_color_blue)   );
    	TextView BtnRightTab = ((TextView)findViewById(R.id.BtnRightTab));
    	BtnRightTab.setTextColor(0xffffffff    );
    	
		TitleButtonBk.setBackground(TitleButtonBk_Right);
    }
    
	@Override
	public void onClick(View v) {
        switch(v.getId())
        {
        case R.id.BtnCancel:
                OnBack();
                break;
       case R.id.BtnLeftTab:
        	ShowLeftTab();
                break;
       case R.id.BtnRightTab:
           	ShowRightTab();
            break;
       case R.id.BtnNewProject:
       	 OnNewProject();
            break;
        default:
                break;
        }
	}
	
    /**
     * Returns result code 1 with RESULT true and WHERE "Project", then plays the reverse slide
     * animation.
     */
    public void OnBack()
    {
	    Intent intent = new Intent();
	    intent.putExtra("RESULT", true);
	    intent.putExtra("WHERE", "Project");
	    this.setResult(1, intent);

        finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

    }
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean handled = false;  
        // The back key is routed to OnBack so the result is set before finishing. Other keys fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {  
            OnBack();
            handled = true;  
        }  
        if (!handled) {  
            handled = super.onKeyDown(keyCode, event);  
        }  
        return handled;  
    } 
}
