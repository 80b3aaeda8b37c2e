/*
 * Shows the details of one cached Action, chosen by the "ActionID" intent extra, and lets the
 * current user respond to it. RefreshData reads the action from ActionCache and rebuilds every
 * view; it runs on create, after the editor returns, and after a successful accept or reject.
 * Accept and reject post to the server, write the outcome into the same Action object, store it
 * back in ActionCache and refresh. Editing opens NewActionctivity for a result, and closing goes
 * through OnCancel, which reports result code 1 to the caller.
 */
package com.sydavia.teamoa.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.Action;
import com.sydavia.teamoa.data.ActionCache;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.ObjectSelect;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.uitool.UiHelper;
import com.sydavia.teamoa.user.MemeberListAdapter;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActionBriefActivity extends Activity implements View.OnClickListener{
	
    /**
     * The action currently shown; set by RefreshData and used as the id source by the editor,
     * accept/reject and refresh paths.
     */
    private Action mEditAction = null;
    MemeberListAdapter mMemberListAdapter = null;
    UserInfo mActionOwner= null;
    /**
     * Created on the first refresh and reused afterwards, so later refreshes only replace its
     * rows.
     */
    DateItemAdapter mDateItemAdapter = null;
    
    /**
     * Builds the created-by line from the owner's name and the submit date; a submit date of 5
     * March gives the name followed by 于3月5日创建.
     */
    public String GetDateDesc()
    {
    	UserInfo _user= TeamInfo.Instance.FindMemeber(mEditAction.Owner);
    	DateHelper.DateDesc _first = mEditAction.SubmitTimeDesc;
    	return _user.Name+"于"+_first.Month+"月"+_first.Day+"日创建";
    	
    }
    /**
     * Returns the no-invitees text when the action has no members or none of them resolved to a
     * known user. Otherwise the invited count is the size of the resolved list, and the accepted
     * count covers resolved members with Accepted == 1; for example, 3 resolved and 2 accepted
     * gives 共邀请3人,2人确定参加.
     */
    public String GetMemeberDesc(ArrayList<ObjectSelect.MemeberItem> _memebers)
    {
        String s = "";
        int nAccepted = 0;
        if(mEditAction.Members == null || mEditAction.Members.size() == 0
        		|| _memebers.size() == 0 ){
        	s = "没有邀请参与者";
            return s;
        }else{
         for(int i = 0; i < mEditAction.Members.size();i++){
        	Action.ActionMemeber _acMemeber =  mEditAction.Members.get(i);
        	UserInfo _user= TeamInfo.Instance.FindMemeber(_acMemeber.MemberID);
        	if(_user != null ){
        		if(_acMemeber.Accepted == 1)
        		{
        			nAccepted ++;
        		}
        	}
         }
         s = "共邀请"+_memebers.size()+"人,"+nAccepted +"人确定参加";
        }
        return s;
    }
    @Override
	protected void onResume() {
    	// Records this activity in the shared ShadingApp instance each time it comes to the front.
    	ShadingApp.Instance.mMainAvitity = this;
		super.onResume();
	}
	/**
	 * Shows only the icon whose index equals _type, so a type outside 0..5 hides all six;
	 * INVISIBLE keeps the icons' layout space.
	 */
	protected void ShowTypeIcon(int _type){
		ImageView [ ] ImgTypes={
	        		(ImageView)findViewById(R.id.ImgType0),
	        		(ImageView)findViewById(R.id.ImgType1),
	        		(ImageView)findViewById(R.id.ImgType2),
	        		(ImageView)findViewById(R.id.ImgType3),
	        		(ImageView)findViewById(R.id.ImgType4),
	        		(ImageView)findViewById(R.id.ImgType5)
	        };
		
		for(int i = 0; i < ImgTypes.length; i++){
			if(_type ==i){
				ImgTypes[i].setVisibility(View.VISIBLE);
			}else{
				ImgTypes[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Does nothing when no view has focus, since there is then no window token to hide the
	 * keyboard from.
	 */
	private void HideSoftKb(){
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getCurrentFocus()!= null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_action_info);
		
		Intent _i=getIntent();
        String ActionID = _i.getStringExtra("ActionID");

        ((AppHeaderView)findViewById(R.id.Header)).setOnButtonClickEvent(this);
        ((AppHeaderView)findViewById(R.id.Header)).setCommit("编辑");
        
		// May finish the activity at once when the id is not cached; it also replaces the header's
		// edit label set above according to ownership.
		RefreshData(ActionID);
		

		
		findViewById(R.id.BtnReject).setOnClickListener(this);
		findViewById(R.id.BtnAccept).setOnClickListener(this);;
		HideSoftKb();
		ShadingApp.setDefaultFont(this);
	}
	/**
	 * Rebuilds every view from the cached action. When the id is no longer in ActionCache (deleted
	 * from the editor), the screen closes and mEditAction keeps the last action shown. Every
	 * group's visibility is reset first, so repeated calls after edits or accept/reject start from
	 * a known state.
	 */
	protected void RefreshData(String _ActionId){
		Action _action = ActionCache.Instance.FindAction(_ActionId);
		
		if(_action!= null)
	    {			
			mEditAction = _action;
	        mActionOwner = TeamInfo.Instance.FindMemeber(mEditAction.Owner);
	        ShowTypeIcon(mEditAction.ActType);
	        findViewById(R.id.MemeberGroup).setVisibility(View.GONE);
	        // Party and meeting actions show their own title; every other type shows the owner's
	        // name.
	        if(mEditAction.ActType== Action.Party || mEditAction.ActType == Action.Meeting ){
				((TextView)findViewById(R.id.ActionTitle)).setText(mEditAction.Title);
			}else{
				((TextView)findViewById(R.id.ActionTitle)).setText(mActionOwner.Name);
			}
	       
	        ((TextView)findViewById(R.id.TextContent)).setText(mEditAction.Content);
	        
	        ((TextView)findViewById(R.id.ActionIntro)).setText(GetDateDesc());	
	        //accept buttons
	        findViewById(R.id.GroupAccept).setVisibility(View.GONE);
	        findViewById(R.id.TextWaitConfirm).setVisibility(View.GONE);
	        findViewById(R.id.TextConfirm).setVisibility(View.GONE);
			// Types not listed here keep the header title they already have.
			if(mEditAction.ActType == Action.Overtime){
				((AppHeaderView)findViewById(R.id.Header)).setTitle("加班");
			}else if(mEditAction.ActType == Action.Leave){
				((AppHeaderView)findViewById(R.id.Header)).setTitle("请假");
			}else if(mEditAction.ActType == Action.Party){
				((AppHeaderView)findViewById(R.id.Header)).setTitle("活动");
			}else if(mEditAction.ActType == Action.Meeting){
				((AppHeaderView)findViewById(R.id.Header)).setTitle("会议");
			}else if(mEditAction.ActType == Action.Traval){
				((AppHeaderView)findViewById(R.id.Header)).setTitle("出差");
			} 
			
	        // Only the owner gets the edit label; everyone else gets an empty label.
	        if(mEditAction.isOwner(null)){
	        	((AppHeaderView)findViewById(R.id.Header)).setCommit("编辑");
	        }else{
	        	 ((AppHeaderView)findViewById(R.id.Header)).setCommit("");
	        }
			
		    // Personal events go through approval: Approved 0 is pending, -1 is rejected, and any
		    // other value counts as approved.
		    if(mEditAction.isPersonalEvent() ){
		    	if(mEditAction.Approved == 0){
		    		// Only users with Permission 1 get the approve and reject buttons, while every
		    		// viewer sees the waiting label while the event is pending.
		    		if( UserInfo.CurrentUser().Permission == 1){
		    			findViewById(R.id.GroupAccept).setVisibility(View.VISIBLE);
		    			 ((Button)findViewById(R.id.BtnReject)).setText("拒绝");
		    			 ((Button)findViewById(R.id.BtnAccept)).setText("批准");
		    		}
		          
		        	findViewById(R.id.TextWaitConfirm).setVisibility(View.VISIBLE);
		        }else{
		        	 ((AppHeaderView)findViewById(R.id.Header)).setCommit("");
		        	 // Once decided, the outcome shows in TextConfirm, and the commit label
		        	 // blanked just above stops further editing.
		        	 findViewById(R.id.TextConfirm).setVisibility(View.VISIBLE);
		        	 if(mEditAction.Approved == -1){
		        		 ((TextView)findViewById(R.id.TextConfirm)).setText("未通过");
		        		 
		        	 }else{
		        		  ((TextView)findViewById(R.id.TextConfirm)).setText("已通过");
		        	 }
		           
		        }
		    }else{
		    	// Group events list their invitees instead; members whose id TeamInfo cannot
		    	// resolve are left out, and each item carries the member's Accepted value as its
		    	// status.
		    	findViewById(R.id.MemeberGroup).setVisibility(View.VISIBLE);
				ArrayList<ObjectSelect.MemeberItem> MemeberList = new  ArrayList<ObjectSelect.MemeberItem>();       
		        //load memebers;
				if(mEditAction.Members != null && mEditAction.Members.size()>0){
	    			 for(int i=0; i<mEditAction.Members.size(); i++)
	    			 {
	    				 com.sydavia.teamoa.data.Action.ActionMemeber _memeber=mEditAction.Members.get(i);
	    				 UserInfo _user= TeamInfo.Instance.FindMemeber(_memeber.MemberID);
	    				 if(_user != null ){
	    					 ObjectSelect.MemeberItem _item = new ObjectSelect.MemeberItem();
	    					 _item.mStatus=_memeber.Accepted;
	    					 _item.mItemSelect =false;
	    					 _item.mUserInfo=_user;
	    					 MemeberList.add(_item);
	    				 }
	    			 }
				}			  	    			 
	    		
	    		 ((TextView)findViewById(R.id.TextMemeberTitle)).setText(GetMemeberDesc(MemeberList));
	            // The adapter is built once; later refreshes swap in the new list and notify the
	            // grid.
	            if(mMemberListAdapter== null){
	            	       mMemberListAdapter =
			     			new MemeberListAdapter(this, MemeberList,false,false,false);
			     	mMemberListAdapter.IsShowStatus=true;
			     	((GridView) findViewById(R.id.MemeberList)).setAdapter(mMemberListAdapter);
	            }else{
	            	      mMemberListAdapter.setData(MemeberList);
	            	       mMemberListAdapter.notifyDataSetChanged();
	            	       mMemberListAdapter.notifyDataSetInvalidated();
	            }
	            UiHelper.setGridViewHeightBasedOnChildren(((GridView) findViewById(R.id.MemeberList)), 6);
	            //accept buttons
	            int _accepted = mEditAction.IsAccepted(UserInfo.CurrentUser());
		        if(_accepted ==0){
		        	findViewById(R.id.GroupAccept).setVisibility(View.VISIBLE);
		        	 ((Button)findViewById(R.id.BtnReject)).setText("不参加");
		             ((Button)findViewById(R.id.BtnAccept)).setText("参  加");
		        }else{
		        	findViewById(R.id.GroupAccept).setVisibility(View.GONE);
		        }
		    }
		
			ListView _dateListView = ((ListView)findViewById(R.id.DateItemContainer));
	        
	        if (mDateItemAdapter == null){
	        	mDateItemAdapter = new DateItemAdapter(this, null);
	        }
	        // TotalDay is a single label shared by all rows; the adapter shows it only on the last
	        // row.
	        String _totalDayDesc = "共"+ String.valueOf(mEditAction.GetTotalDays())+"天";
	        mDateItemAdapter.TotalDay = _totalDayDesc;
	        
		    ArrayList<String> dateDatas = new ArrayList<String>();
		    for(int i = 0 ; i < mEditAction.Dates.size(); i++)
		    {
		    	Action.ActionDate  _adItem  = mEditAction.Dates.get(i);
		    	DateHelper.DateDesc _desc = _adItem.StartDesc;
		    	String _itemValueStr = _desc.Month+"月"+_desc.Day+"日 "+DateHelper.getWeek(_adItem.Start);
		    	// Duration -1 marks a morning half day and 1 an afternoon half day; any other
		    	// value adds no suffix. For example, a morning entry reads 3月5日, the weekday, then
		    	// (上午).
		    	if(_adItem.Duration == -1)
		    	{
		    		_itemValueStr += "(上午)";
		    	}
		    	else if (_adItem.Duration == 1)
		    	{
		    		_itemValueStr += "(下午)";
		    	}
		    	dateDatas.add(_itemValueStr);
		    }
		    
		   
		    mDateItemAdapter.setData(dateDatas);
		    _dateListView.setAdapter(mDateItemAdapter);	
			// The height is measured after the adapter is set, so it fits the rows just added.
			UiHelper.setListViewHeightBasedOnChildren(_dateListView, null);
	    }
	    else OnCancel();
	}
	/*重载这个函数，当新建成功后进行刷新界面*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent _argIntent) {
		super.onActivityResult(requestCode, resultCode, _argIntent);
		if(resultCode == 1)
		{
		   String _memebersJson = _argIntent.getStringExtra("Memebers");
		   ObjectSelect.SelectedMemeber memeber = DataHelper.GetDeserializeGson().fromJson(_memebersJson, ObjectSelect.SelectedMemeber.class);
		}
		// Refreshes whatever the result code; if the editor removed the action from the cache,
		// RefreshData closes this screen.
		RefreshData(mEditAction._id);
		HideSoftKb();
	}
	/**
	 * Opens the editor for the shown action with request code 1; onActivityResult refreshes when
	 * it returns.
	 */
	private void OnCommit(){
		Intent intent = new Intent();
		intent.putExtra("ActionID", mEditAction._id);
		intent.setClass(this, NewActionctivity.class);
		startActivityForResult(intent,1);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	/**
	 * Reports result code 1 with RESULT false to the caller and closes with the reverse slide
	 * animation.
	 */
	private void OnCancel(){
		Intent intent = new Intent();
		intent.putExtra("RESULT", false);
		setResult(1,intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);	
	}
	/**
	 * Accept is 1 to accept or approve and -1 to decline or reject. Personal events go to
	 * approveAction and others to confirmAction, with the login token, action id and Accept value
	 * in the body.
	 */
	void acceptAction(final int Accept)
	{
		String _action  = "confirmAction";
		if(mEditAction.isPersonalEvent() )
    	{	
			_action = "approveAction";
    	}
    	else
    	{
    		_action = "confirmAction";
    	}
    	
    	try {
    		JSONObject postObject = new JSONObject();
			postObject.put("EchoToken", UserInfo.LoginEchoToken());
			postObject.put("ActionID", mEditAction._id);
			postObject.put("Accept", Accept);			
			String _postData = postObject.toString();
	        ShadingApp.Instance.showWaitingDlg("正在操作");
			HttpPostUtil.Instance.Invoke(_action, _postData, new IDispatcher(ShadingApp.Dispatcher){

				@Override
				public void OnAction(Object _arg) {
					// The wait dialog is hidden first, so it closes on both success and error.
					ShadingApp.Instance.hideWaitingDlg();
					DataHelper.HttpPostError _error =DataHelper.CheckHttpResult((String)_arg);
					// A result of 0 means success; the local Action is then patched to match the
					// server instead of being reloaded.
					if(_error.result == 0)
					{						
						if(mEditAction.isPersonalEvent() )
						{
							mEditAction.Approved = Accept;
							mEditAction.ProcessedID = UserInfo.LoginUserId();						
						}
						else						
						{
							// Only the member entry whose id equals the logged-in user's id is
							// changed.
							for(int i = 0 ; i < mEditAction.Members.size();i++ ){
				    			 
				    			 if(mEditAction.Members.get(i).MemberID.equals(UserInfo.LoginUserId())){
				    				 mEditAction.Members.get(i).Accepted = Accept;		    				 
				    			 }
							}

						}
						// Writing the updated object back to the cache lets RefreshData find the
						// new state.
						ActionCache.Instance.addAction(mEditAction);
						RefreshData(mEditAction._id);
					}else{
						 Toast.makeText(getApplicationContext(),
				         					 _error.msg, Toast.LENGTH_SHORT).show();
					}
				}	
			});	
		} catch (Exception e) {
		
		}	 
		
	}
	void OnBtnRejectClick()
	{
		acceptAction(-1);

	}
	void OnBtnAcceptClick()
	{
		acceptAction(1);
	}

	@Override
	public void onClick(View v) {
		// Besides the two respond buttons, BtnCancel closes the screen and BtnCommit opens the
		// editor.
		switch(v.getId()){
		case R.id.BtnAccept:
			OnBtnAcceptClick();
			break;
		case R.id.BtnReject:
			OnBtnRejectClick();
			break;
		case R.id.BtnCancel:
			  OnCancel();
			break;
		case R.id.BtnCommit:
			  OnCommit();
			break;
		}
	}
  

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: with IsDirty false the screen closes through OnCancel; otherwise the
		// editor opens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!IsDirty){
				OnCancel();
			}else{
				OnCommit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    
    private boolean IsDirty = false;
    
    /**
     * Lists the action's date strings, one row each, with the total-days label on the last row.
     */
    public class DateItemAdapter extends BaseAdapter{
        
        private LayoutInflater inflater;
        private ArrayList<String> mItems = null;
        private Activity mHostActivity = null;
        public String TotalDay = "";
        
        public DateItemAdapter(Activity context, ArrayList<String> _items){
            
        	mHostActivity = context ;
            inflater = LayoutInflater.from(mHostActivity);
            mItems = _items;
        }
        
        public void setData(ArrayList<String> _items){
        	mItems = _items;
            // Both notifications fire so the attached list redraws with the new rows.
            notifyDataSetInvalidated();
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            // A null list counts as empty, which is the state right after construction with null.
            return mItems == null? 0: mItems.size() ;
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound straight from mItems in getView, so getItem is not needed and returns
            // null.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder{
            public TextView TextContent= null;
            public TextView TextTotalDay= null;
        }

		@Override
		public View getView(int position, View _oldView, ViewGroup parent) {			
			 int _idx = position ;

	         String _item =  mItems.get(_idx);
	    
	         ViewHolder holder=null;
	    
	         View view = _oldView;
	    
	         // Rows are recycled: a row is inflated, given a ViewHolder tag and the default font
	         // only when no old view is offered; otherwise the stored holder is reused.
	         if (view == null) {
	        	view = inflater.inflate(R.layout.item_action_date, parent, false);
		    	holder = new ViewHolder();
		    	holder.TextContent = (TextView) view.findViewById(R.id.TextContent);
		    	holder.TextTotalDay = (TextView) view.findViewById(R.id.TextTotalDay);
					
				view.setTag(holder);
				ShadingApp.setDefaultFont(view);
			 } else {
		    	holder = (ViewHolder) view.getTag();
		     }
		     holder.TextContent.setVisibility(View.VISIBLE);
		     holder.TextTotalDay.setVisibility(View.VISIBLE);
			 holder.TextContent.setText(_item);
			 holder.TextTotalDay.setText(TotalDay);
			 
			 // The total shows only on the last row and only when there are at least two rows.
			 // With three dates, only row index 2 shows it; a single date shows none.
			 if(mItems.size()> 1 &&  position == mItems.size()-1){
				 holder.TextTotalDay.setVisibility(View.VISIBLE);
			 }else{
				 holder.TextTotalDay.setVisibility(View.GONE);
			 }			     
				
			 return view;
		}
    }
}
