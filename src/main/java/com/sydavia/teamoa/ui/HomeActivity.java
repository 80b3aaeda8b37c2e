/*
 * Hosts the home screen's swappable pages in one fragment container and relays message-service
 * events to whichever page is showing. EnterPage builds or reuses a FragmentHomeBase, swaps it
 * into R.id.main_fragment and records it in mCurrentFragment, which the message callbacks,
 * showMsgIndicator and dispatchTouchEvent then read. The activity registers with the message
 * service in onResume and unregisters in onPause, so arrivals reach it only between those calls. A
 * kick-out message ends the session through ShadingApp.Logout.
 */
package com.sydavia.teamoa.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.Message;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.TeamStatistics;
import com.sydavia.teamoa.me.FragmentMe;
import com.sydavia.teamoa.message.IMessageQueueService;
import com.sydavia.teamoa.statistic.FragmentStatistic;
import com.sydavia.teamoa.util.IDispatcher;
import com.umeng.analytics.MobclickAgent;

public class HomeActivity  extends FragmentActivity implements  IMessageQueueService.IMessageQueueListener{

    private final String mPageName = "Home";
    private Context mContext;
    /**
     * Page last handed to a transaction by EnterPage; stays null until an EnterPage call gets that
     * far.
     */
    FragmentHomeBase mCurrentFragment = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The team page is entered with isFirst true, so it is not put on the back stack and
        // becomes the bottom page.
        EnterPage(true,R.layout.fragment_home_team,FragmentHomeTeam.class);

        mContext = this;
        MobclickAgent.setDebugMode( true );
        // Automatic per-activity duration tracking is turned off; this screen is tracked by page
        // name instead, through onPageStart in onResume.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.onEvent(mContext, "click");
        ShadingApp.setDefaultFont(this);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }


    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
        ShadingApp.Instance.mMainAvitity = this;
        ShadingApp.Instance.GetMessageService().addListenner(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addListenner in onResume, so a paused activity receives no message callbacks.
        ShadingApp.Instance.GetMessageService().removeListenner(this);
    }

    @Override
    public boolean OnMsgArrival() {
        if(mCurrentFragment != null) {
            mCurrentFragment.showMsgIndicator();
        }

        return false;
    }

    @Override
    public boolean OnMsgArrival(Message _item) {
        if(_item.IsKickOutMsg){
            Toast.makeText(this, _item.Content, Toast.LENGTH_SHORT).show();
            ShadingApp.Instance.Logout(this, true);
            return true;
        }
        return false;
    }


    public void EnterDataPage(){

        // Either way the statistics page opens with isFirst false, so it goes on the back stack
        // and Back returns to the page shown before.
        if(TeamStatistics.Instance == null) {
            EnterPage(false, R.layout.fragment_statistics, FragmentStatistic.class);
        }
        else{
            EnterPage(false, R.layout.fragment_statistics, FragmentStatistic.class);
        }
    }

    public void EnterPage(boolean isFirst,int layout_id, Class _ownClass){
        try {
            // For any page other than statistics, and only when a team is loaded, a statistics
            // query for the team's _id is started before the page switch.
            if(layout_id != R.layout.fragment_statistics && TeamInfo.Instance != null){
                TeamStatistics.queryStatits(TeamInfo.Instance._id, new IDispatcher(ShadingApp.Dispatcher) {
                    @Override
                    public void OnAction(Object _arg) {

                    }
                });
            }

          // An existing fragment is looked up by the layout id; when none is found a new one is
          // created reflectively, which needs the class to have a public no-argument constructor.
          FragmentHomeBase page_fragment = (FragmentHomeBase) getSupportFragmentManager().findFragmentById(layout_id);
          if (page_fragment == null) {
            try {
              page_fragment = (FragmentHomeBase) _ownClass.newInstance();
            } catch (Exception _ex) {
              _ex.printStackTrace();
            }
          }


          FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

          transaction.replace(R.id.main_fragment, page_fragment);

          if (!isFirst) transaction.addToBackStack(null);

          transaction.commit();

            // Set only after commit; an exception anywhere above skips this line, so
            // mCurrentFragment keeps the previous page.
            mCurrentFragment = page_fragment;
        }catch(Exception _ex){

        }

    }

    public  void showMsgIndicator(){
        if(mCurrentFragment != null) {
            mCurrentFragment.showMsgIndicator();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        try {
            // Exact class equality is used, so subclasses of these two fragments are not matched.
            // If the page's dispatchTouchEvent returns true the event stops here; otherwise, or
            // when mCurrentFragment is null and the call throws, it falls through to the normal
            // dispatch.
            if (mCurrentFragment.getClass().equals(FragmentHomeTeam.class)) {
                FragmentHomeTeam _homeFragement = (FragmentHomeTeam) mCurrentFragment;
                if (_homeFragement != null ) {
                    if (true == _homeFragement.dispatchTouchEvent(ev))
                        return true;
                }
            } else if (mCurrentFragment.getClass().equals(FragmentMe.class)) {
                FragmentMe _meFragement = (FragmentMe) mCurrentFragment;
                if (_meFragement != null) {
                    if (true == _meFragement.dispatchTouchEvent(ev))
                        return true;
                }
            }
        }catch (Exception ex){

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as handled without calling super.onKeyDown, so the default Back
        // handling never starts and the activity stays open; other keys go to super.
        boolean _isProcessed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            _isProcessed = true;
        } else {
            _isProcessed= super.onKeyDown(keyCode, event);
        }
        return _isProcessed;
    }

}
