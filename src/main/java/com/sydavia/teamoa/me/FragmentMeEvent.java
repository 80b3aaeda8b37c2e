/*
 * Shows the user's event summary tab: the number of today's party and meeting arrangements and the
 * total approved days of leave, overtime and travel, all read from ActionCache. Five buttons each
 * open ActionCatListActivity for one action type. The activity is started through mOwner, so its
 * result reaches FragmentMe, which refreshes this page and the header. Touch handling only reports
 * whether the header was dragged.
 */
package com.sydavia.teamoa.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.Action;
import com.sydavia.teamoa.data.ActionCache;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.util.DispatchInvoker;

import java.util.ArrayList;
import java.util.Date;

public class FragmentMeEvent extends FragmentMePageBase implements View.OnClickListener
{
    /**
     * FragmentMe uses this both as the child-fragment lookup key and as this page's layout.
     */
    public static int LayoutID = R.layout.fragment_me_event;
    DispatchInvoker mInvoker = new DispatchInvoker();

    @Override
    protected void onInitView(Bundle savedInstanceState)
    {
        findViewById(R.id.BtnMeeting).setOnClickListener(this);
        findViewById(R.id.BtnParty).setOnClickListener(this);
        findViewById(R.id.BtnOverTime).setOnClickListener(this);
        findViewById(R.id.BtnTraval).setOnClickListener(this);
        findViewById(R.id.BtnLeave).setOnClickListener(this);
        RefreshDataImpl();

        ShadingApp.setDefaultFont(mRootView);
    }

    @Override
    protected int getLayoutId()
    {
        return LayoutID;
    }

    /**
     * Starts the activity from the owner with request code 1, so the result is delivered to
     * FragmentMe.onActivityResult. That handler refreshes the current page and then the header.
     */
    private void StartCatActivity( int _type )
    {
        Intent intent = new Intent();
        intent.putExtra("ActionType", _type);
        intent.setClass(getActivity(), ActionCatListActivity.class);
        mOwner.startActivityForResult(intent, 1);

        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void onBtnMeeting()
    {
        StartCatActivity( Action.Meeting );
    }

    private void onBtnParty()
    {
        StartCatActivity(Action.Party);
    }

    private void onBtnOverTime()
    {
        StartCatActivity(Action.Overtime);
    }

    private void onBtnTraval()
    {
        StartCatActivity(Action.Traval);
    }

    private void onBtnLeave() { StartCatActivity(Action.Leave); }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent _argIntent)
    {
        super.onActivityResult(requestCode, resultCode, _argIntent);

        // Refreshes only when the result code is 1.
        if ( resultCode == 1 )
            RefreshData();
    }

    @Override
    public void onClick(View v)
    {
        switch ( v.getId() )
        {
            case R.id.BtnMeeting: onBtnMeeting(); break;
            case R.id.BtnParty: onBtnParty(); break;
            case R.id.BtnLeave: onBtnLeave(); break;
            case R.id.BtnOverTime: onBtnOverTime(); break;
            case R.id.BtnTraval: onBtnTraval(); break;
        }
    }

    @Override
    public void RefreshData()
    {
        RefreshDataImpl();
    }

    /**
     * Sums days only for actions whose Approved is 1. Approved actions of 1.5 and 0.5 days plus an
     * unapproved one of 2 days give 2.0.
     */
    private float GetTotalDays( ArrayList<Action> _actions )
    {
        float _total = 0.0f;
        for( int i = 0; i < _actions.size(); i ++ )
        {
            Action _act = _actions.get(i);
            if ( _act.Approved == 1 )
                _total += _act.GetTotalDays();
        }
        return _total;
    }

    /**
     * Each category is queried from ActionCache with today's date. Party and meeting show a count
     * or a "none" text. Leave, overtime and travel show the approved-day total with one decimal,
     * so two approved 1-day leaves read "共2.0天请假". These three are blank only when the list is
     * empty; a list whose entries are all unapproved shows 0.0.
     */
    public void RefreshDataImpl()
    {
        Date _today = new Date();

        ArrayList<Action> _partyEvents = ActionCache.Instance.FindMyActionByType(Action.Party, _today);
        ArrayList<Action> _meetingEvents = ActionCache.Instance.FindMyActionByType(Action.Meeting, _today);
        ArrayList<Action> _leaveEvents = ActionCache.Instance.FindMyActionByType(Action.Leave, _today);
        ArrayList<Action> _overtimeEvents = ActionCache.Instance.FindMyActionByType(Action.Overtime, _today);
        ArrayList<Action> _travalEvents = ActionCache.Instance.FindMyActionByType(Action.Traval, _today);

        String _partyCount = "没有活动安排";
        String _meetingCount = "没有会议安排";
        String _leaveCount = "";
        String _overtimeCount = "";
        String _travalCount = "";

        if ( _partyEvents.size() > 0 ) _partyCount = _partyEvents.size() + "个活动安排";
        if ( _meetingEvents.size() > 0 )  _meetingCount = _meetingEvents.size() + "个会议安排";

        if ( _leaveEvents.size() > 0 ) _leaveCount = String.format("共%.1f天请假", GetTotalDays(_leaveEvents));
        if ( _overtimeEvents.size() > 0 ) _overtimeCount = String.format("共%.1f天加班", GetTotalDays(_overtimeEvents));
        if ( _travalEvents.size() > 0 ) _travalCount = String.format("共%.1f天出差", GetTotalDays(_travalEvents));

        ((TextView)findViewById(R.id.TextPartyCount)).setText(_partyCount);
        ((TextView)findViewById(R.id.TextMeetingCount)).setText(_meetingCount);
        ((TextView)findViewById(R.id.TextLeaveCount)).setText(_leaveCount);
        ((TextView)findViewById(R.id.TextOverTimeCount)).setText(_overtimeCount);
        ((TextView)findViewById(R.id.TextTravalCount)).setText(_travalCount);
    }

    /**
     * This page does no touch handling of its own. It reports the event as consumed exactly when
     * the header has been dragged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev, boolean isMoved)
    {
        return isMoved;
    }
}
