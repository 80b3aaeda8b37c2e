/*
 * Shows the signed-in user's profile header (name, sex with age and years of work, avatar) above a
 * content area that holds one of three child tab pages, and lets the user drag the header taller
 * or shorter. onCreateView builds the view and opens tab 0. EnterPage swaps child fragments and
 * gives each page a link back here through mOwner. Touches reach dispatchTouchEvent, which feeds
 * ReboundInfo to resize TeamTitleBar through OnTitleHeightChange, and passes the event to
 * mCurrentPage when no header drag is under way. While resumed, the fragment listens to the
 * message service and refreshes when messages arrive.
 */
package com.sydavia.teamoa.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.Message;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.SysCfg;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.message.FragmentMessage;
import com.sydavia.teamoa.message.IMessageQueueService;
import com.sydavia.teamoa.ui.FragmentHomeBase;
import com.sydavia.teamoa.ui.FragmentHomeTeam;
import com.sydavia.teamoa.ui.HomeActivity;
import com.sydavia.teamoa.user.MemeberInfoEditActivity;
import com.sydavia.teamoa.util.IDispatcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FragmentMe extends FragmentHomeBase implements View.OnClickListener, IMessageQueueService.IMessageQueueListener
{
    /**
     * Shared by every instance. The default avatar is shown while loading, for an empty URL and on
     * failure. Fetched images are cached in memory and on disk and decoded as RGB_565.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar)
            .showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    ImageView ImgAvatar = null;
    FrameLayout TeamTitleBar = null;
    View TitleInfoBar = null;

    /**
     * The tab page now shown, set by EnterPage and cleared in onDetach. Touch forwarding, onResume
     * and OnMsgArrival all read it.
     */
    public FragmentMePageBase mCurrentPage = null;
    /**
     * Created on the first touch by dispatchTouchEvent. OnTitleHeightChange reads its MinHeight,
     * so it must exist before any header resize.
     */
    private ReboundInfo mReboudInfo = null;
    /**
     * Height of TitleInfoBar, measured on the first touch. OnTitleHeightChange uses it to choose
     * between growing the bar and sliding it up.
     */
    int TitleInfoBarOrigHeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_me, container, false);
        onInitView(savedInstanceState);
        ShadingApp.setDefaultFont(mRootView);
        return mRootView;
    }

    private void onInitView(Bundle savedInstanceState)
    {
        findViewById(R.id.BtnEdit).setOnClickListener(this);
        findViewById(R.id.BtnData).setOnClickListener(this);
        findViewById(R.id.BtnTeam).setOnClickListener(this);
        findViewById(R.id.BtnEvent).setOnClickListener(this);
        findViewById(R.id.BtnMsg).setOnClickListener(this);
        findViewById(R.id.BtnInfo).setOnClickListener(this);

        ImgAvatar = (ImageView) findViewById(R.id.ImgAvatar);

        TeamTitleBar = (FrameLayout)findViewById(R.id.TeamTitleBar);
        TitleInfoBar = findViewById(R.id.TitleInfoBar);
        // Opens the event tab first. Because mCurrentPage is still null, EnterPage keeps this
        // first page off the back stack.
        ShowTab(0);

        RefreshData();
    }

    /**
     * Rebuilds the header from UserInfo.CurrentUser(); with no current user nothing changes. Also
     * runs after the editor returns and on message arrival.
     */
    public void RefreshData()
    {
        UserInfo me = UserInfo.CurrentUser();
        if ( me != null )
        {
            ((TextView)findViewById(R.id.TxtName)).setText(me.Name);

            // The intro starts with the sex text and appends age and years of work. For example,
            // "男" with age 30 and 5 years of work gives "男-30岁 工作5年".
            String _sex = me.GetSex();
            if ( me.BirthDay != null )
            {
                DateHelper.DateDesc _desc = me.BirthDayDesc;
                // A date whose year is 1000 or less, or an age outside 0..199, adds nothing to the
                // intro.
                if ( _desc.Year > 1000 )
                {
                    int _age = (int)DateHelper.getAge(me.BirthDay);
                    if ( _age >= 0 && _age < 200 )
                        _sex += "-" + _age + "岁";
                }
            }

            // The same year and age filter applies to the join date, which adds the years worked.
            if ( me.JoinJobTime != null )
            {
                DateHelper.DateDesc _desc = DateHelper.ToDateDesc(me.JoinJobTime);
                if ( _desc.Year > 1000 )
                {
                    int _age = (int)DateHelper.getAge(me.JoinJobTime);
                    if ( _age >= 0 && _age < 200 )
                        _sex += " 工作" + _age + "年";
                }
            }
            ((TextView)findViewById(R.id.TxtIntro)).setText(_sex);

            // Show Message Indicator..
            HomeActivity _ha = (HomeActivity)getActivity();
            _ha.showMsgIndicator();

            // Until this URL loads, or if it fails, the loader shows the default avatar from
            // options.
            String HeadUrl = SysCfg.ROOT_URL + "head/" + me._id + ".jpg";
            ImageLoader.getInstance().displayImage(HeadUrl, ImgAvatar, options, null);
        }
    }

    /**
     * The team and data buttons leave this page through HomeActivity. Nothing happens if the
     * fragment is no longer attached.
     */
    private void onBtnTeam()
    {
        HomeActivity _act = (HomeActivity)getActivity();
        if ( _act != null )
            _act.EnterPage(false, R.layout.fragment_home_team, FragmentHomeTeam.class);
    }

    private void onBtnData()
    {
        HomeActivity _act = (HomeActivity)getActivity();
        if ( _act != null )
            _act.EnterDataPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent _argIntent)
    {
        super.onActivityResult(requestCode, resultCode, _argIntent);
        // Request code 1 is used by OnEditClick and by pages that start activities through mOwner.
        // A result from either refreshes the current tab page and then the header.
        if ( requestCode == 1 )
        {
            if ( mCurrentPage != null )
                mCurrentPage.RefreshData();
            RefreshData();
        }
    }

    /**
     * Opens the member editor for the logged-in user with request code 1, so onActivityResult
     * rebuilds the header when it closes. The slide animation is set after startActivityForResult
     * so it applies to that transition.
     */
    public void OnEditClick()
    {
        Intent intent = new Intent();
        intent.putExtra("UserID", UserInfo.LoginUserId());
        intent.setClass(getActivity(), MemeberInfoEditActivity.class);
        startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onClick(View v)
    {
        switch ( v.getId() )
        {
            case R.id.BtnEvent: ShowTab(0); break;
            case R.id.BtnTeam: onBtnTeam(); break;
            case R.id.BtnData: onBtnData(); break;
            case R.id.BtnEdit: OnEditClick(); break;
            case R.id.BtnMsg: ShowTab(1); break;
            case R.id.BtnInfo: ShowTab(2); break;
        }
    }

    /**
     * All three indicators are hidden first, so exactly one is visible afterwards. An id other
     * than 0, 1 or 2 leaves them all hidden and the page unchanged.
     */
    private void ShowTab(int _id)
    {
        findViewById(R.id.TabIndicator0).setVisibility(View.INVISIBLE);
        findViewById(R.id.TabIndicator1).setVisibility(View.INVISIBLE);
        findViewById(R.id.TabIndicator2).setVisibility(View.INVISIBLE);
        if ( _id == 0 )
        {
            findViewById(R.id.TabIndicator0).setVisibility(View.VISIBLE);
            EnterPage(FragmentMeEvent.LayoutID, FragmentMeEvent.class);
        }
        else if ( _id == 1 )
        {
            findViewById(R.id.TabIndicator1).setVisibility(View.VISIBLE);
            EnterPage(FragmentMessage.LayoutID, FragmentMessage.class);
        }
        else if ( _id == 2 )
        {
            findViewById(R.id.TabIndicator2).setVisibility(View.VISIBLE);
            EnterPage(FragmentMyInfo.LayoutID, FragmentMyInfo.class);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The listener is added here and removed in onPause, so OnMsgArrival only runs while the
        // fragment is resumed. The current page is refreshed because it may have changed while
        // paused.
        ShadingApp.Instance.GetMessageService().addListenner(this);
        if ( mCurrentPage != null ) mCurrentPage.RefreshData();
        showMsgIndicator();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ShadingApp.Instance.GetMessageService().removeListenner(this);

    }

    @Override
    public boolean OnMsgArrival()
    {
        // Only the message tab is refreshed on arrival. The header and the indicator are refreshed
        // in every case.
        if ( mCurrentPage.getClass().equals(FragmentMessage.class))
            mCurrentPage.RefreshData();
        RefreshData();
        showMsgIndicator();
        return false;
    }

    @Override
    public boolean OnMsgArrival(Message _item) {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the page makes the next EnterPage treat its page as the first, so that page is
        // not pushed on the back stack.
        mCurrentPage = null;
    }

    /**
     * Looks for an existing child fragment registered under layout_id; otherwise it creates one
     * from _ownClass with its no-argument constructor. The class must extend FragmentMePageBase
     * because the result is cast to it. The page replaces whatever is in layoutContent. Every page
     * except the first is added to the back stack, so Back returns to the previous tab instead of
     * leaving the content area empty.
     */
    public void EnterPage(int layout_id, Class _ownClass)
    {
        boolean isFirst = (mCurrentPage == null) ? true : false;

        // Create fragment..
        Fragment page_fragment = getChildFragmentManager().findFragmentById( layout_id );
        if ( page_fragment == null )
        {
            try {
                page_fragment = (Fragment) _ownClass.newInstance();
            } catch (Exception _ex) {
                _ex.printStackTrace();
            }
        }

        mCurrentPage = (FragmentMePageBase)page_fragment;
        mCurrentPage.mOwner = this;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.layoutContent, page_fragment);
        if ( !isFirst ) transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Drag state for resizing TeamTitleBar over one touch, from down to up. Moving the finger
     * shifts the bar's bottom by the same vertical distance, within MinHeight..MaxHeight. On
     * release, a bar dragged past its starting bottom animates back to it.
     */
    private class ReboundInfo
    {
        // 回弹动画的时间
        private static final int ANIM_TIME = 300;
        // 手指移动的距离将乘以这个系数
        private static final float MOVE_FACTOR = 1f;

        MoveDirection moveDirection = MoveDirection.MoveDirection_None;

        // 手指按下时的Y坐标，对于一次按下过程中，此值是固定的
        private float YWhenPress = 0;
        // 手指移动时的Y坐标, 随着手指的移动而移动
        private float startY = 0;
        private float startX = 0;
        private boolean canPullDown = false;
        private boolean canPullUp = false;
        // 用于记录是否开始移动?
        public boolean isMoved = false;
        /**
         * Bottom of the title bar when the constructor ran. The constructor copies it into
         * TargetHeightMax, the height the bar springs back to.
         */
        public float OrientHeight = 4f;
        private float StartHeight = 400;
        public float TargetHeight = 400;
        public float MinHeight = 100f;
        public float MaxHeight = 720f;

        private float TargetHeightMin = 400;
        private float TargetHeightMax = 400;

        private FrameLayout mTargetView = null;

        /**
         * Must run after the bar is laid out, because OrientHeight is its current bottom. The drag
         * can reach up to the screen width in pixels and down to the tab-title height resource.
         */
        public ReboundInfo( FrameLayout _layout, Context _context )
        {
            WindowManager wm = (WindowManager)_context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            mTargetView = _layout;
            MinHeight = ShadingApp.Instance.GetDimension(R.dimen.我的页面_标题Tab高度);
            MaxHeight = dm.widthPixels;
            OrientHeight = mTargetView.getBottom();

            TargetHeightMin = MinHeight;
            TargetHeightMax = OrientHeight;
        }

        /**
         * On a new thread, moves the bottom toward TargetHeight by a third of the remaining
         * distance per step, sleeping 1 ms between steps. Each layout change goes through
         * ShadingApp.Dispatcher.Invoke rather than being called from the worker thread. For bottom
         * 520 and target 400, the first step is -40 to 480, and then -26 to 454 once that change
         * has taken effect. The loop ends when a third of the remaining distance is 3 px or less,
         * that is, when under 12 px remain, and that last step is not applied.
         */
        public void resetToHeight()
        {
            Thread thread = new Thread(new Runnable()
            {
                public void run()
                {
                    while (true)
                    {
                        int _deltaY = (int) TargetHeight - mTargetView.getBottom();
                        _deltaY = _deltaY / 3;
                        final int _newB = mTargetView.getBottom() + _deltaY;
                        final int l = mTargetView.getLeft();
                        final int r = mTargetView.getRight();
                        final int t = mTargetView.getTop();

                        if (Math.abs(_deltaY) <= 3)
                            break;

                        ShadingApp.Dispatcher.Invoke(new IDispatcher() {
                            @Override
                            public void OnAction() {
                                OnTitleHeightChange(l, t, r, _newB );
                            }
                        });

                        try
                        {
                            Thread.sleep(1);
                        }
                        catch ( Exception _ex ) { }
                    }
                }
            });
            thread.start();
        }

        // 标题栏高度小于最小高度时，事件可以传给子页面
        public boolean canPassbyEvent()
        {
            // The comparison is strict, so a bar resting at exactly MinHeight does not pass events
            // through.
            return ( mTargetView.getBottom() < MinHeight );
        }

        /**
         * Handles one event of a gesture. The isMoved flag set here tells FragmentMe whether the
         * header took the gesture.
         */
        public boolean dispatchTouchEvent(MotionEvent ev) {
            boolean flag = false;
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A pull is allowed only when the header has room and the current page also
                    // allows it, so a page can block header resizing.
                    canPullDown = isCanPullDown() && mCurrentPage.isCanPullDown();
                    canPullUp = isCanPullUp() && mCurrentPage.isCanPullUp();

                    startY = ev.getY();
                    startX = ev.getX();
                    YWhenPress = ev.getY();

                    StartHeight = mTargetView.getBottom();

                    // Each gesture starts undecided and unmoved, so a tap never counts as a drag.
                    isMoved = false;

                    moveDirection = MoveDirection.MoveDirection_None;

                    flag = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    canPullDown = isCanPullDown() && mCurrentPage.isCanPullDown();
                    canPullUp = isCanPullUp() && mCurrentPage.isCanPullUp();
                    int deltaX =0;
                    int deltaY=0;

                    // With no room in either direction the anchor follows the finger. A later pull
                    // then counts only the movement made after room reappears, not the whole
                    // distance from the press.
                    if ( !canPullDown && !canPullUp )
                    {
                        startY = ev.getY();
                        canPullDown = isCanPullDown();
                        canPullUp = isCanPullUp();
                        flag = false;
                        break;
                    }
                    else
                    if (canPullDown || canPullUp)
                    {
                        float nowY = ev.getY();
                        deltaY = (int)(nowY - startY);
                        deltaX = (int)ev.getX() - (int)startX;

                        // The axis is chosen once per gesture: horizontal after more than 5 px of
                        // mostly sideways movement, vertical after more than 15 px of mostly
                        // up-or-down movement. Only a vertical gesture resizes the header; until
                        // then the method just returns true.
                        if ( moveDirection == MoveDirection.MoveDirection_None )
                        {
                            if ( Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > 5)
                                moveDirection = MoveDirection.MoveDirection_X;
                            else if ( Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) > 15 )
                                moveDirection = MoveDirection.MoveDirection_Y;
                        }

                        if ( moveDirection != MoveDirection.MoveDirection_Y )
                        {
                            flag = true;
                            break;
                        }

                        // 可以上拉，并且手指的移动方向为向上
                        // 可以下拉，并且手指的移动方向为向下
                        // 可以上拉也可以下拉（这种情况是在初始化时，拉的方向还未确定），并且deltaY!=0
                        boolean shouldMove = (canPullDown && deltaY > 0)
                                || (canPullUp && deltaY < 0)
                                || (canPullUp && canPullDown);

                        // Steps of 5 px or less are ignored and keep the anchor, so they add up
                        // until they pass 5 px. The bottom moves by the step times MOVE_FACTOR and
                        // is clamped: with bottom 400 and the finger 20 px lower, the new bottom
                        // is 420, and a result under MinHeight or over MaxHeight is set to that
                        // limit.
                        if (shouldMove && Math.abs(deltaY)>5) {
                            // 根据拉动的距离改变标题栏高度
                            int _offset = (int)(deltaY * MOVE_FACTOR);
                            final int l = mTargetView.getLeft();
                            final int r = mTargetView.getRight();
                            final int t = mTargetView.getTop();
                            final int b = mTargetView.getBottom() + _offset;
                            isMoved = true;

                            // Moving the anchor makes each event apply only the distance since the
                            // last applied step.
                            startY = nowY;

                            if ( b < MinHeight ) { OnTitleHeightChange(l, t, r, (int)MinHeight); }
                            else if ( b > MaxHeight ) { OnTitleHeightChange(l, t, r, (int)MaxHeight); }
                            else OnTitleHeightChange(l, t, r, b);
                        }
                        flag = true;
                    }
                    break;
                // After a drag, the bar springs back only if it ends taller than its starting
                // bottom. A bar released between MinHeight and that height stays where it is.
                case MotionEvent.ACTION_UP:
                    // 手指松开，开始自动到初始位置
                    if (!isMoved)
                        break;

                    float y = mTargetView.getBottom();

                    if (y > TargetHeightMax)
                    {
                        TargetHeight = TargetHeightMax;
                        resetToHeight();
                    }
                    break;
            }
            return flag;
        }

        // 判断是否可以下拉
        private boolean isCanPullDown() {
            // The comparison is strict, so at exactly MaxHeight the header can no longer be pulled
            // down. isCanPullUp likewise stops at MinHeight.
            float b = mTargetView.getBottom();
            return b < MaxHeight;
        }

        // 判断是否可以上拉
        private boolean isCanPullUp() {
            float b = mTargetView.getBottom();
            return b > MinHeight;
        }

    }

    private static enum MoveDirection
    {
        MoveDirection_None,
        MoveDirection_X,
        MoveDirection_Y,
    }

    /**
     * Lays the view out at once and sets matching LinearLayout params (full width, height b - y),
     * so a later layout pass keeps the new height. The view's parent must be a LinearLayout for
     * these params.
     */
    public void setViewLayout(View view, int x, int y, int r, int b)
    {
        view.layout(x, y, r, b);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        LinearLayout.LayoutParams _layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, b - y);
        view.setLayoutParams( _layout );
    }

    /**
     * Puts the header bottom at b and fits TitleInfoBar into the space above the collapsed height,
     * b - MinHeight. If that space is larger than the bar's original height, the bar grows to fill
     * it with no offset; otherwise it keeps its height and moves up by a negative top margin. With
     * MinHeight 100 and an original height of 200, b 400 gives a 300 px bar at margin 0, and b 250
     * gives margin -50.
     */
    public void OnTitleHeightChange(int x, int y, int r, int b)
    {
        setViewLayout(TeamTitleBar, x, y, r, b);
        int _topMargin = b - (int)mReboudInfo.MinHeight;

        int _ti_Margin_Y = 0, infoBarHeight;
        if ( _topMargin > TitleInfoBarOrigHeight )
        {
            _ti_Margin_Y = 0;
            infoBarHeight = _topMargin;
        }
        else
        {
            _ti_Margin_Y = _topMargin - TitleInfoBarOrigHeight;
            infoBarHeight = TitleInfoBarOrigHeight;
        }

        // The width is taken from the current layout. Each call replaces the bar's params with new
        // FrameLayout params.
        int w = TitleInfoBar.getRight() - TitleInfoBar.getLeft();
        int h = infoBarHeight;

        FrameLayout.LayoutParams marginParams = new FrameLayout.LayoutParams(w, h);
        marginParams.setMargins(0, _ti_Margin_Y, 0, 0);
        TitleInfoBar.setLayoutParams(marginParams);
    }

    /**
     * Entry point for touch events. ReboundInfo and the info bar's height are built on the first
     * event, after layout, when getBottom and getTop return real values. Every event goes to
     * ReboundInfo first.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ( mReboudInfo == null )
        {
            mReboudInfo = new ReboundInfo(TeamTitleBar, getActivity());

            int _ti_Y = TitleInfoBar.getTop();
            int _ti_B = TitleInfoBar.getBottom();
            TitleInfoBarOrigHeight = _ti_B - _ti_Y;
        }

        mReboudInfo.dispatchTouchEvent(ev);
        // The page gets the event while no header drag is under way or while the bar is below
        // MinHeight. It is told whether a drag happened, and its return value is returned.
        // Otherwise the event is consumed here, which requires mCurrentPage to be set.
        if ( !mReboudInfo.isMoved || mReboudInfo.canPassbyEvent() )
        {
            final boolean _childDisp = mCurrentPage.dispatchTouchEvent(ev, mReboudInfo.isMoved);
            return _childDisp;
        }

        return true;
    }
}
