/*
 * Runs the team home page: it fills the team banner, the counts of open projects, members and
 * photos, a photo grid and a short list of important actions, and opens the team's sub-pages from
 * its buttons. On creation, onInitView wires the clicks and calls onTeamLogin, which resets the
 * counters and, through OnQueryTeamInfo, loads the banner and every list from TeamInfo.Instance
 * and ActionCache.Instance. Later resumes ask PostLoginActions to pull again, and the results
 * return through MsgHolder to OnDataPulledResult, which refreshes only the matching section.
 * Touches passed to dispatchTouchEvent go to a lazily built ReboundInfo, which drags and springs
 * back the title bar through setLayout and fades it as it grows. Its isMoved flag stops a drag
 * from also counting as a click on most buttons.
 */
package com.sydavia.teamoa.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.action.ActionHomeActivity;
import com.sydavia.teamoa.control.CircleImageView;
import com.sydavia.teamoa.control.ImageCacheAdapter;
import com.sydavia.teamoa.data.Action;
import com.sydavia.teamoa.data.ActionCache;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.PostLoginActions;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.SysCfg;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.TeamStatistics;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.me.FragmentMe;
import com.sydavia.teamoa.photo.PhotoWallActivity;
import com.sydavia.teamoa.project.TeamProjectListActivity;
import com.sydavia.teamoa.setting.SettingActivity;
import com.sydavia.teamoa.uitool.UiHelper;
import com.sydavia.teamoa.user.MemeberBriefListActivity;
import com.sydavia.teamoa.util.IDispatcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Date;

public class FragmentHomeTeam extends FragmentHomeBase implements View.OnClickListener {
	public static final String []TEST_IMAGES = {
		"http://img3.imgtn.bdimg.com/it/u=3532791551,3490313816&fm=21&gp=0.jpg",
		"http://m2.quanjing.com/2m/chinapanorama/53-0187.jpg",
		"http://pic17.nipic.com/20111020/7331945_230719476000_2.jpg",
		"http://pic29.nipic.com/20130509/9129085_162201445000_2.jpg",
		"http://m2.quanjing.com/2m/chinapanorama/53-0187.jpg",
		"http://pic4.nipic.com/20091130/1222650_142431019898_2.jpg"
		};

	/**
	 * Request code used by most sub-pages; onActivityResult does its team-edit check and sets
	 * IsDirty only for this code, not for the project list's code 1.
	 */
	protected static int HOME_SECOND_ACIVITY = 201;
	/**
	 * The banner views below are looked up in onInitView and filled by freshTeamInfo; mTitleLayout
	 * is the bar that ReboundInfo resizes.
	 */
	ImageView mTeamBkImage=null;
	ImageView mTeamLogoImage = null;
	TextView mTeamSlogon = null;
	TextView mTeamName = null;
	FrameLayout mTitleLayout = null;
	
    /**
     * Drag-and-rebound state for the title bar: moves follow the finger within limits, and a
     * release can start a thread that eases the bar's bottom toward TargetHeight.
     */
    private class ReboundInfo {
        private static final int ANIM_TIME = 300;
        private float         startY;
        /**
         * Y at the press, kept for the release test, while startY moves forward after every
         * applied step.
         */
        private float         YWhenPress = 0;
        private boolean       canPullDown = false, canPullUp = false;
        private static final float MOVE_FACTOR = 1;    // 移动因子, 手指移动距离乘以此值即为标题栏高度变化
        public boolean isMoved = false;					// 记录是否移动了标题栏
        
        /**
         * Replaced in the constructor by the bar's bottom at that moment, and used as the resting
         * height that the release logic aims toward.
         */
        public float OrientHeight = 4;		// 标题栏初始高度
        
        /**
         * Recorded on each press.
         */
        private float StartHeight = 400;
        public float   TargetHeight = 400;
        public float   MinHeight = 100;
        public float   MaxHeight = 720;
        /**
         * Both limits are set in the constructor to half of OrientHeight and to OrientHeight.
         */
        private float   TargetHeightMin = 400;
        private float   TargetHeightMax = 400;
        
        private FrameLayout mTargetView=null;
        
        /** ***********************************************************************
         * 以标题栏当前高度为基准,屏幕宽度为最大高度
         * @param _layout
         * @param _context
         */
        public ReboundInfo(FrameLayout _layout, Context _context){
            // The screen width in physical pixels becomes the tallest bar allowed. For example, a
            // bar whose bottom is 600 gives release limits of 300 and 600.
            WindowManager wm = (WindowManager)_context.getSystemService(Context.WINDOW_SERVICE);
            
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            
            mTargetView = _layout;
            
            MinHeight = 0;
            MaxHeight = dm.widthPixels;		// 物理坐标
            
            // getBottom is 0 before layout, which is why the fragment builds this object on the
            // first touch instead of during view creation.
            OrientHeight = mTargetView.getBottom();
            TargetHeightMin=OrientHeight/2;
            TargetHeightMax=1*OrientHeight;
        }
        
        /** ***********************************************************************
         * 回弹到指定高度
         */
        public void resetToHeight() {
            // 开启一个线程进行回弹
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass moves one third of the remaining gap, using integer division, and
                    // stops once the third is 3 or less, so the gap left is under 12 pixels. For a
                    // target of 500 from 400 this gives 433, 455, 470, 480, 486, 490 and stops, as
                    // long as each layout is applied before the next read.
                    int Step = 0;
                    
                    // 循环移动,每次移动剩余距离的三分之一
                    while (true) {
                    	Step = (int)TargetHeight - mTargetView.getBottom();
                    	Step /= 3;
                    	int _newH = mTargetView.getBottom()+Step;
                    	int l = mTargetView.getLeft();
                        int r = mTargetView.getRight();
                        int t = mTargetView.getTop();
                        
                        // 步长足够小时停止
                        if (Math.abs(Step)<=3){
                        	break;
                        }
                        
                        // The layout change is handed to ShadingApp.Dispatcher, so the view is not
                        // changed directly from this background thread.
                        ShadingApp.Dispatcher.Invoke(new IDispatcher(){
							@Override
							public void OnAction() {
								FragmentHomeTeam.this.setLayout(mTargetView, l, t, r, _newH);
							}
                        });

                        try {
                            Thread.sleep(1);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            
            thread.start();
        }
        
        /** ***********************************************************************
         * 对Touch事件进行相应处理
         * 1)当按下时设置参数 
         * 2)当移动时根据当前的移动距离调整标题栏高度
         * 3)当弹起时根据高度和滑动方向决定回弹的目标高度,并继续按移动处理
         * @param ev
         * @return 按下时返回0,否则返回1
         */
        public float dispatchTouchEvent(MotionEvent ev) {
            // Returns 0 for a press and 1 otherwise; the fragment ignores the value.
            int action = ev.getAction();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 获取Touch下来时的Y坐标  
                canPullDown = isCanPullDown();
                canPullUp = isCanPullUp();
                startY = ev.getY();
                YWhenPress = ev.getY();
                // isMoved is cleared on every press, so a later click counts as a drag only if a
                // move step was applied after this press.
                StartHeight = mTargetView.getBottom();
                isMoved = false;
                return 0;
            case MotionEvent.ACTION_UP:
                // If no step was applied, the release returns without starting a rebound.
                if (isMoved){
                    float y = mTargetView.getBottom();
                    // Example with OrientHeight 600: a release at 700 targets 600, and at 250 it
                    // targets 300. At 400 with the finger moved up since the press it targets
                    // (600-400)/2+400 = 500. With the finger moved down, or at exactly 600, it
                    // returns with no rebound.
                    if (y>TargetHeightMax) TargetHeight=TargetHeightMax;
                    else if (y<TargetHeightMin) TargetHeight=TargetHeightMin;
                    else{
                    	//且手指移动方向跟居中趋势一致的情况下才移动,和默认情况下相比,解决了反复快速滑动造成的改变方向和 方向同向后再反向的问题  
                    	float _deltaCenter = OrientHeight-y;
                    	float _deltaY = ev.getY()-YWhenPress;
                        if ((_deltaCenter>0 && _deltaY<0) 		// 高度较小,且移动方向向上
                        	|| (_deltaCenter<0 && _deltaY>0) 		// 高度较大,且移动方向向下
                        	){
                            TargetHeight = (OrientHeight-y)/2+y;
                        }else return 1;
                    }
                    
                    // With no break, a release that starts a rebound also runs the move code below
                    // with the release position.
                    resetToHeight();
                }else return 1;
                // 弹起后继续按移动处理
            case MotionEvent.ACTION_MOVE:
                // When neither direction was allowed at the press, the start point and flags are
                // sampled again, so a drag can begin in the middle of a gesture.
                if (!canPullDown && !canPullUp) {
                    startY = ev.getY();
                    canPullDown = isCanPullDown();
                    canPullUp = isCanPullUp();
                    break;
                }
                
                float nowY = ev.getY();
                int deltaY = (int) (nowY - startY);				// >0移动向下,<0移动向上
                boolean shouldMove =
                    (canPullDown && deltaY > 0)					// 可以下拉，且手指向下移动 
                    || (canPullUp && deltaY < 0)				// 可以上拉，且手指向上移动  
                    || (canPullUp && canPullDown); 				// 可以上拉，可或下拉  
                // Movement builds up until it is more than 5 pixels from startY. The new bottom is
                // then clamped to between MinHeight (0) and MaxHeight (screen width), and startY
                // moves to the current Y so the next step is measured from here.
                if (shouldMove && Math.abs(deltaY)>5) {
                    int Step = (int)(deltaY*MOVE_FACTOR);
                    int l = mTargetView.getLeft();
                    int r = mTargetView.getRight();
                    int t = mTargetView.getTop();
                    int b = mTargetView.getBottom() + Step;
                    if (b<MinHeight) b=(int)MinHeight;
                    if (b>MaxHeight) b=(int)MaxHeight;
                    
                    setLayout(mTargetView, l, t, r, b);
                    isMoved = true;
                    startY = nowY;
                }
                break;
            }
            return 1;
        }
        
        /** ***********************************************************************
         * 是否可以下拉,由于高度是物理高度
         * 所以下拉的的限制在于View整体底部跟准则间的距离
         *
         * @return
         */
        private boolean isCanPullDown(){
        	// Fixed pixel limits, separate from MinHeight and MaxHeight: pulling down needs a
        	// bottom below 720, and pulling up needs one above 144.
        	return mTargetView.getBottom() < 720;
        }
        
        /** ***********************************************************************
         * 是否可以上拉
         *
         * @return
         */
        private boolean isCanPullUp() {
            return  mTargetView.getBottom() > 144;
        }
    }
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is not attached to container here; that is left to the fragment machinery,
		// which attaches the returned view.
		mRootView = inflater.inflate(R.layout.fragment_home_team, container, false);
		
		onInitView(savedInstanceState);
		
		// Runs after onInitView, so the default font covers the whole inflated tree.
		ShadingApp.setDefaultFont(mRootView);
		
		return mRootView;
	}
	
	/**
	 * Both loaders show the default team picture while loading, for an empty URI and on failure,
	 * and cache in memory and on disk. RGB_565 uses 2 bytes per pixel and has no alpha.
	 */
	DisplayImageOptions TeamBkLoaderOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_team_bg)
		.showImageForEmptyUri(R.drawable.default_team_bg)
		.showImageOnFail( R.drawable.default_team_bg)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	DisplayImageOptions TeamLogoLoaderOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_team_logo)
		.showImageForEmptyUri(R.drawable.default_team_logo)
		.showImageOnFail( R.drawable.default_team_logo)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	
	/**
	 * Receives the pull results started in onResume and forwards each to OnDataPulledResult.
	 */
	MsgHolder mPullMsgHolder = new MsgHolder(this);
	ShareCardView mShareView = null;
	/**
	 * Keeps the first onResume from pulling again, since onCreateView has just filled everything.
	 */
	private boolean IsFirstTime = true;
	private boolean IsDirty = false;
	
	private void onInitView(Bundle savedInstanceState){
		mTeamBkImage = (ImageView)findViewById(R.id.ImgTeamBackgroud);
		mTeamLogoImage = (ImageView)findViewById(R.id.ImgTeamLogo);
        mShareView = (ShareCardView)findViewById(R.id.ShareCardContent);
		mTeamSlogon = (TextView)findViewById(R.id.TxtTeamSlogan);
		mTeamName = (TextView)findViewById(R.id.TxtTeamName);
		mTitleLayout = (FrameLayout)findViewById(R.id.TeamTitleBar);
        
		findViewById(R.id.BtnProject).setOnClickListener(this);
		findViewById(R.id.BtnMemeber).setOnClickListener(this);
		findViewById(R.id.BtnSetting).setOnClickListener(this);

		findViewById(R.id.BtnData).setOnClickListener(this);
		findViewById(R.id.BtnMe).setOnClickListener(this);
		
		findViewById(R.id.BtnEvent).setOnClickListener(this);
		findViewById(R.id.BtnPhotoWall).setOnClickListener(this);

		mTeamLogoImage.setOnClickListener(this);
		
		// Runs inside view creation, so the counters and banner are filled before the first
		// onResume.
		onTeamLogin();
	}
	
	/**
	 * 登入时触发
	 */
	private void onTeamLogin(){
		((TextView)findViewById(R.id.TextProjectCount)).setText("0");
		((TextView)findViewById(R.id.TextMemeberCount)).setText("0");
		((TextView)findViewById(R.id.TextPhotoCount)).setText("0");
		((TextView)findViewById(R.id.TextEventCount)).setText("");
		
		// 所有者才能修改设置
		if (!TeamInfo.Instance.IsCurrentUserManager()){
			// For users who are not managers, the invite and team settings buttons are hidden and
			// get no click listener.
			View BtnInvite = findViewById(R.id.BtnInvite);
			View BtnSetting = findViewById(R.id.BtnTeamSetting);
			BtnInvite.setVisibility(View.GONE);
			BtnSetting.setVisibility(View.GONE);
		}else{
			View BtnInvite = findViewById(R.id.BtnInvite);
			BtnInvite.setOnClickListener(this);
			BtnInvite.setVisibility(View.VISIBLE);
			View BtnSetting = findViewById(R.id.BtnTeamSetting);
			BtnSetting.setOnClickListener(this);
			BtnSetting.setVisibility(View.VISIBLE);
		}
		
		// Loads the banner and lists only when TeamInfo.Instance exists; otherwise the counters
		// keep the values set above.
		OnQueryTeamInfo();
	}
	
	/**
	 * 显示消息指示器
	 */
	public void showMsgIndicator(){
		// Does nothing if the layout has no indicator view; otherwise the indicator is visible
		// only while the message cache reports a new message.
		if (findViewById(R.id.MsgIndicator)!=null){
			if (ShadingApp.Instance.GetMessageService().getMessageCache().hasNewMsg()){
				findViewById(R.id.MsgIndicator).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.MsgIndicator).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 拉取数据完成时触发
	 * @param _result
	 */
	void OnDataPulledResult(PostLoginActions.PullActionResult _result){
		// Each pull result refreshes only its own section; other action kinds are ignored.
		if (_result.Action==PostLoginActions.PullAction.Pulled_Projects){
			OnListProjects();
		}else if (_result.Action==PostLoginActions.PullAction.Pulled_Memebers){
			OnListMemebers();
		}else if (_result.Action==PostLoginActions.PullAction.Pulled_Photos){
			OnQueryPhotoList();
		}else if (_result.Action==PostLoginActions.PullAction.Pulled_Actions){
			OnQueryActions();
		}
	}
	
	/**
	 * 恢复时触发,非首次时重新拉取数据
	 */
	@Override
	public void onResume(){
		super.onResume();
        try{
            // Later resumes re-pull members, projects and actions; their results arrive through
            // mPullMsgHolder. The statistics callback is empty.
            if (!IsFirstTime){
                PostLoginActions.Instance.onQueryMemebersAndProejct(mPullMsgHolder);
                PostLoginActions.Instance.onQueryActions(mPullMsgHolder);
                TeamStatistics.queryStatits(TeamInfo.Instance._id, new IDispatcher(ShadingApp.Dispatcher){
                        @Override
                        public void OnAction(Object _arg) {
                        }
                    });
				// A team id different from the last one shown by freshTeamInfo means the team
				// changed, so the whole page is rebuilt through onTeamLogin.
				if (TeamInfo.Instance!=null && !TeamInfo.Instance._id.equals(mLastTeamId)){
					onTeamLogin();
				}
            }
			// 注册登入
			ShadingApp.Instance.OnUserLogin();
			
			IsFirstTime=false;
			
			showMsgIndicator();
		}catch(Exception e){
			// Any exception during resume logs the user out.
			ShadingApp.Instance.LogoutAsync(false);
		}
	}
	
	/**
	 * 在数据准备好后触发
	 */
	private void OnDataPrepaired(){
		// Fills all four sections from data already held, without a fresh request.
		OnListProjects();
		OnListMemebers();
		OnQueryPhotoList();
		OnQueryActions();
	}
	
	/**
	 * 列出项目
	 */
	private void OnListProjects(){
		TextView TextProjectCount = (TextView)findViewById(R.id.TextProjectCount);
		// Counts come straight from TeamInfo.Instance and are set on each call.
		TextProjectCount.setText(String.valueOf(TeamInfo.Instance.nProjectOpened()));
	}
	
	/**
	 * 列出成员
	 */
	private void OnListMemebers(){
		TextView TextMemeberCount = (TextView)findViewById(R.id.TextMemeberCount);
		TextMemeberCount.setText(String.valueOf(TeamInfo.Instance.nMemeber()));
	}
	
	
	/**
	 * 列出照片
	 */
	private void OnQueryPhotoList(){
		TextView txtPhotoCount = (TextView)findViewById(R.id.TextPhotoCount);
		// A new ImageCacheAdapter is built from TeamInfo.Instance.Photos on every call; tapping a
		// grid item has no effect.
		txtPhotoCount.setText(String.valueOf(TeamInfo.Instance.Photos.size()));
		
		// 生成照片视图
		GridView PhotoWallView = (GridView)findViewById(R.id.PhotoWallView);
		
		// GridView显示方案
		PhotoWallView.setAdapter(new ImageCacheAdapter(getActivity(),
            TeamInfo.Instance.Photos, 6, true, true));
		PhotoWallView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			} 
			
		});
	}
	
	/**
	 * 取得活动列表的持续日期说明
	 * @param _list
	 * @return
	 */
	String GetActionListDurationDesc(int Y, int M,int D,ArrayList<Action> _list){
		// Only M and the month of the last action are used. For example, M 3 with a last action in
		// month 5 gives "3-5" plus the month suffix; an empty list, a null list or a last month of
		// 3 gives just "3" plus the suffix.
		int _startM = M;
		if (_list==null || _list.size()==0) return _startM+"月";
		int _lastM = _list.get(_list.size()-1).StartDesc.Month;
		if (_lastM==_startM) return (_startM)+"月";
		return _startM + "-" + _lastM +"月";
	}
	
	/**
	 * 活动查询
	 */
	private void OnQueryActions(){
		// Important actions are looked up from today's date, and the heading text is built from
		// the current month and the month of the last action found.
		DateHelper.DateDesc _desc = DateHelper.ToDateDesc(new Date());
		ArrayList<Action> _list = ActionCache.Instance.FindImportantAction(
				_desc.Year, _desc.Month, _desc.Day,5);
				
		TextView _textEventCount = (TextView)findViewById(R.id.TextEventCount);
		_textEventCount.setText(GetActionListDurationDesc(_desc.Year,_desc.Month,_desc.Day,_list));
		
		TextView TextNoEvent = (TextView)findViewById(R.id.TextNoEvent);
		// INVISIBLE keeps the empty-list label's space in the layout while hiding it.
		if (_list.size()!=0) TextNoEvent.setVisibility(View.INVISIBLE);
		else TextNoEvent.setVisibility(View.VISIBLE);
		
		ListView ActionList = (ListView)findViewById(R.id.ActionList);
		ActionList.setDivider(null);
		ActionList.setAdapter(new ActionBriefItemAdapter(getActivity(),_list));
		ActionList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any row opens the action page, whatever its position.
				OnBtnEvent();
			}
		});
	}
	
	/**
	 * Binds each Action to a brief row: one type icon and a text line.
	 */
	public class ActionBriefItemAdapter extends BaseAdapter{
		private ArrayList<Action> mItems = null;
	    private Activity mHostActivity = null;
	    private LayoutInflater inflater;
	    
	    /** ***********************************************************************
	     *  
	     *
	     * @param context
	     * @param _items
	     */
	    public ActionBriefItemAdapter(Activity  context, ArrayList<Action> _items) {
	        mHostActivity = context;
	        
	        inflater = LayoutInflater.from(mHostActivity);
	        mItems = _items;
	    }
		/**
		 * Replaces the list and tells the ListView to redraw.
		 */
		public void setData(ArrayList<Action> _items){
			mItems = _items;
			this.notifyDataSetChanged();
		}
		
	    @Override
	    public int getCount() {
	    	return mItems==null?0:mItems.size();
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
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	// Uses the view-holder pattern: the child views are looked up once per inflated row
	    	// and stored in its tag.
	    	final Action _item = mItems.get(position);
	    	
	        View view = convertView;
	        final ViewHolder holder;
	        
	        if (view == null) {
	            view = inflater.inflate(R.layout.item_action_brief, parent, false);
	            holder = new ViewHolder();
	            
	            holder.Content = (TextView)view.findViewById(R.id.Content);
	            holder.ImgType0 = (ImageView)view.findViewById(R.id.ImgType0);
	            holder.ImgType1 = (ImageView)view.findViewById(R.id.ImgType1);
	            holder.ImgType2 = (ImageView)view.findViewById(R.id.ImgType2);
	            holder.ImgType3 = (ImageView)view.findViewById(R.id.ImgType3);
	            holder.ImgType4 = (ImageView)view.findViewById(R.id.ImgType4);
	            holder.ImgType5 = (ImageView)view.findViewById(R.id.ImgType5);
	            
	            view.setTag(holder);
	            
	            ShadingApp.setDefaultFont(view);
	        } else {
	            holder = (ViewHolder) view.getTag();
	        }
	        
	        // Recycled rows keep their old state, so all six icons are hidden first; then only the
	        // one for ActType 0 to 5 is shown, and any other type shows no icon.
	        holder.Content.setVisibility(View.VISIBLE);
	        holder.ImgType0.setVisibility(View.GONE);
	        holder.ImgType1.setVisibility(View.GONE);
	        holder.ImgType2.setVisibility(View.GONE);
	        holder.ImgType3.setVisibility(View.GONE);
	        holder.ImgType4.setVisibility(View.GONE);
	        holder.ImgType5.setVisibility(View.GONE);
	        
	        // 按活动类型显示图标
	        if (_item.ActType==0){
	            holder.ImgType0.setVisibility(View.VISIBLE);
	        }else if (_item.ActType==1){
	            holder.ImgType1.setVisibility(View.VISIBLE);
	        }else if (_item.ActType==2){
	        	holder.ImgType2.setVisibility(View.VISIBLE);
	        }else if (_item.ActType==3){
	            holder.ImgType3.setVisibility(View.VISIBLE);
	        }else if (_item.ActType==4){
	        	holder.ImgType4.setVisibility(View.VISIBLE);
	        }else if (_item.ActType==5){
	            holder.ImgType5.setVisibility(View.VISIBLE);
	        }

	        // 类型5为生日
	        if (_item.ActType==5){
	        	// Text choice: type 5 shows Title with the birthday suffix. Other team actions
	        	// show Title, or Content when Title is empty. Personal actions show Title, or the
	        	// owner's member name followed by Content.
	        	holder.Content.setText(_item.Title+"生日");
	        }else if (!_item.isPersonalEvent()){
                if (_item.Title.length()>0) holder.Content.setText(_item.Title);
                else holder.Content.setText(_item.Content);
	        }else {
				if (_item.Title.length()>0) holder.Content.setText(_item.Title);
				else{
					UserInfo c = TeamInfo.Instance.FindMemeber(_item.Owner);
					holder.Content.setText(c.Name + _item.Content);
				}
	        }
	        
	        return view;
	        
	    }
	    
	    public class ViewHolder {
	    	public ImageView ImgType0 = null;
	    	public ImageView ImgType1 = null;
	    	public ImageView ImgType2 = null;
	    	public ImageView ImgType3 = null;
	    	public ImageView ImgType4 = null;
	    	public ImageView ImgType5 = null;
	    	public TextView Content = null;
	    }
	}
	
	/**
	 * 数据拉取结果的接收者
	 */
	class MsgHolder extends IDispatcher{
		FragmentHomeTeam mOwner = null;
		MsgHolder(FragmentHomeTeam _owner){
			mOwner = _owner;
		}
		@Override
		public void OnAction(Object _arg) {
			// The dispatcher must pass a PullActionResult; any other argument makes this cast
			// throw.
			PostLoginActions.PullActionResult _result = (PostLoginActions.PullActionResult)_arg;
			mOwner.OnDataPulledResult(_result);
		}
	}
	
	/**
	 * 进入项目界面
	 */
	private void onBtnProjectClick(){
		// Skipped when the press turned into a title drag. This reads mReboudInfo, which exists
		// only after dispatchTouchEvent has seen a touch; the other guarded handlers rely on the
		// same rule.
		if (!mReboudInfo.isMoved){
		    Intent intent = new Intent();
		    intent.putExtra("name","SampleUser");
		    intent.setClass(getActivity(), TeamProjectListActivity.class);
			startActivityForResult(intent, 1);
			// The slide animation is set right after the start call, so it applies to this
			// transition.
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	
	/**
	 * 进入事件界面 
	 */
	private void OnBtnEvent(){
		if (!mReboudInfo.isMoved){
		    Intent intent = new Intent();
		    intent.putExtra("name","SampleUser");
		    intent.setClass(getActivity(), ActionHomeActivity.class);
		    startActivityForResult(intent, HOME_SECOND_ACIVITY);
		    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);;
		}
	}
	
	/**
	 * 进入照片墙
	 */
	private void onBtnPhotoWall(){
		if (!mReboudInfo.isMoved){
			Intent intent = new Intent();
			intent.setClass(getActivity(), PhotoWallActivity.class);
			Bundle bundle = new Bundle();
			// An empty bundle is attached; the photo wall gets no extras.
			intent.putExtras(bundle);
			startActivityForResult(intent, HOME_SECOND_ACIVITY);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	
	/**
	 * 进入成员列表
	 */
	private void onBtnMemeberClick(){
		if (!mReboudInfo.isMoved){
			Intent intent = new Intent();
			intent.putExtra("name","SampleUser");
			intent.setClass(getActivity(), MemeberBriefListActivity.class);
			startActivityForResult(intent, HOME_SECOND_ACIVITY);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);;
		}
	}
	
	/**
	 * 进入邀请界面
	 */
	private void onBtnInviteClick(){
		// Unlike the buttons guarded by isMoved, invite and team setting open even after a drag.
		Intent intent = new Intent();
		intent.putExtra("name","SampleUser");
		intent.setClass(getActivity(), InviteActivity.class);
		startActivityForResult(intent, HOME_SECOND_ACIVITY);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);;
	}
	
	/**
	 * 进入团队编辑界面
	 */
	private void onBtnTeamSetting(){
		Intent intent = new Intent();
		intent.putExtra("name","SampleUser");
		intent.setClass(getActivity(), TeamEditActivity.class);
		startActivityForResult(intent, HOME_SECOND_ACIVITY);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);;
	}
	
	
	/**
	 * 设置键
	 */
	private void onBtnSetting(){
		if (!mReboudInfo.isMoved){
			Intent intent = new Intent();
			intent.putExtra("name","SampleUser");
			intent.setClass(getActivity(), SettingActivity.class);
			startActivityForResult(intent, HOME_SECOND_ACIVITY);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);;
		}
	}
	
	/**
	 * 点击团队标志,显示分享卡片
	 */
	private void onTeamLogoClick(){
        View _mainContent = findViewById(R.id.MainContent);
        
        // 模糊截屏作为分享卡片背景
        ShadingApp.Instance.mScreenShot = UiHelper.blurScreenShot(_mainContent, 8, 4);
        
        mShareView.show(getActivity(),_mainContent);
	}
	
	private void onBtnData(){
		// The host must be HomeActivity, or this cast throws; the null check covers a fragment
		// that is not attached.
		HomeActivity _act = (HomeActivity)getActivity();
		if (_act!=null){
			_act.EnterDataPage();
		}
	}
	
	private void onBtnMe(){
		HomeActivity _act = (HomeActivity)getActivity();
		if (_act!=null){
			_act.EnterPage(false,R.layout.fragment_me, FragmentMe.class);
		}
	}
	
	private void UpdatePhotoList(){
		// The photo count and grid refresh only when the asynchronous photo query reports back.
		TeamInfo.Instance.QueryPhotos(new IDispatcher(){
			@Override
			public void OnAction(Object _arg) {
				OnQueryPhotoList();
			}
		});
	}
	
	/**
	 * 从下一级页面返回时刷新信息
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent _argIntent){
		super.onActivityResult(requestCode, resultCode, _argIntent);
		// Only results that carry a WHERE extra cause a refresh; a cancelled sub-page with no
		// intent changes nothing.
		if (_argIntent==null) return;
		if (!_argIntent.hasExtra("WHERE")) return; 
			
		UpdatePhotoList();
		OnListProjects();
		OnListMemebers();
		
		// 这里有一个很大的弊端,即如果从下一级页面退出来,那么所有的信息都会更新
		if (requestCode == HOME_SECOND_ACIVITY){
			String _Where = _argIntent.getStringExtra("WHERE");
			// After a team edit, the cached logo and background are cleared before freshTeamInfo
			// loads them again, so the new pictures are fetched.
			if (_Where!=null && _Where.equals("TeamEdit")){
				TeamInfo.Instance.clearTeamLogoPhoto(mTeamBkImage,mTeamLogoImage);

				freshTeamInfo();
			}
			IsDirty = true;
		}
	}

	// 最后显示的团队的号
	String mLastTeamId = "";
	/**
	 * Routes clicks by view id to the handlers above; ids not listed are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImgTeamLogo:
            onTeamLogoClick();
			break;
		case R.id.BtnInvite:
			onBtnInviteClick();
			break;
		case R.id.BtnTeamSetting:
			onBtnTeamSetting();
			break;
		case R.id.BtnPhotoWall:
			onBtnPhotoWall();
			break;
		case R.id.BtnEvent:
 			OnBtnEvent();
			break;
		case R.id.BtnProject:
			onBtnProjectClick();
			break;
		case R.id.BtnMemeber:
			onBtnMemeberClick();
			break;
		case R.id.BtnSetting:
			onBtnSetting();
			break;
		case R.id.BtnData:
			onBtnData();
			break;
		case R.id.BtnMe:
			onBtnMe();
			break;
      }
	}
	
	private void freshTeamInfo(){
		// Without a team id the banner is left unchanged. Otherwise the id is recorded for
		// onResume's team-change check, and images are loaded from SysCfg.ROOT_URL plus
		// "background/" or "logo/" plus the id and ".jpg".
		if (TeamInfo.Instance==null || TeamInfo.Instance._id==null || TeamInfo.Instance._id.length()==0) return;  
		mLastTeamId = TeamInfo.Instance._id;
		
	    String _backgroundUrl = SysCfg.ROOT_URL+"background/" + TeamInfo.Instance._id+".jpg";
	    ShadingApp.Instance.displayImage(
	            _backgroundUrl, mTeamBkImage, TeamBkLoaderOptions, null, false);
	    String _logoUrl = SysCfg.ROOT_URL+"logo/" + TeamInfo.Instance._id + ".jpg";
	    ShadingApp.Instance.displayImage(
	            _logoUrl, mTeamLogoImage, TeamLogoLoaderOptions, null, false);
	    
	    mTeamSlogon.setText(TeamInfo.Instance.Slogan);
	    mTeamName.setText(TeamInfo.Instance.ShortName);
	}
	
	private void OnQueryTeamInfo(){
		// Without a team nothing is loaded.
		if (TeamInfo.Instance!=null){
			freshTeamInfo();
			OnDataPrepaired();
		}
	}

	//-------------------------------------------
	private ReboundInfo mReboudInfo = null;
	
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Built on the first touch, so OrientHeight comes from the laid-out title bar. Always
		// returns false and only observes the event.
		if (mReboudInfo==null) mReboudInfo = new ReboundInfo(this.mTitleLayout,getActivity());
		mReboudInfo.dispatchTouchEvent(ev);
		
		return false;
	}
	
	private void setTitleAlpha(float _alpha){
		if (_alpha>1) _alpha = 1;
		// The value is clamped to between 0 and 1 and scaled to 0 to 255; for example, 0.5 gives
		// 127 for the logo, its backing image and both text views.
		int Alpha = (int)((_alpha<0?0:_alpha)*255);
		
		CircleImageView _logo = (CircleImageView)findViewById(R.id.ImgTeamLogo);
		TextView _name = (TextView)findViewById(R.id.TxtTeamName);
		TextView _slogan = (TextView)findViewById(R.id.TxtTeamSlogan);
		ImageView _logoBk = (ImageView)findViewById(R.id.ImgTeamLogoBk);
		
		_logo.getDrawable().setAlpha(Alpha);
		_logoBk.getDrawable().setAlpha(Alpha);
		DataHelper.setTextAlpha(_name, Alpha);
		DataHelper.setTextAlpha(_slogan, Alpha);
	}

	private void setBackgroundAlpha(float _alpha){
		if (_alpha>1) _alpha = 1;
		if (_alpha<0) _alpha = 0;
		// The mask's alpha tops out at 0x66 (102) with black RGB; 0.5 gives 51 in the top byte.
		// The invite and setting icons use the full 0 to 255 scale, so 0.5 gives 127.
		int Alpha = (int)((_alpha<0?0:_alpha)*0x66);
		View _mask = findViewById(R.id.BackgroundMask);
		_mask.setBackgroundColor(Alpha<<24);
		
		ImageView _btnInvite = (ImageView)findViewById(R.id.BtnInvite);
		_btnInvite.getDrawable().setAlpha((int)(_alpha*255));

		ImageView _btnSetting = (ImageView)findViewById(R.id.BtnTeamSetting);
		_btnSetting.getDrawable().setAlpha((int)(_alpha*255));
	}

	public void setLayout(View view, int x, int y, int r, int b) {  
		// Moves the view at once; the new layout params, whose height b equals the bottom while
		// the top is 0, keep the size when the parent lays out again.
		view.layout(x, y, r, b);
		
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();  
		
		LinearLayout.LayoutParams _layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, b);  
		view.setLayoutParams(_layout);  
		
		// 超过目标高度后按比例淡出标题
		float _alphaScale = 0;
		// Above TargetHeightMax the title fades in proportion. With a maximum of 600, a screen
		// width of 1080 and b at 840, the scale is 240/480 = 0.5, so both alphas become 0.5; at or
		// below 600 they stay at 1. mReboudInfo must already exist.
		if (b>mReboudInfo.TargetHeightMax){
			_alphaScale = (b-mReboudInfo.TargetHeightMax)/(mReboudInfo.MaxHeight-mReboudInfo.TargetHeightMax);
		}

		float _textAlpha = 1-_alphaScale; 
		setTitleAlpha(_textAlpha);
		setBackgroundAlpha(_textAlpha);
	}  
	public static void setPosition(View view, int x, int y, int r, int b) {  
		// Only repositions the view; its layout params are unchanged, so the next layout pass by
		// the parent can undo this.
		view.layout(x, y, r, b);
	}  
}
