/*
 * Base for the tab pages hosted by FragmentMe: onCreateView inflates the layout from getLayoutId,
 * runs the onInitView hook and applies the default font. FragmentMe sets mOwner and calls
 * RefreshData, dispatchTouchEvent and the pull checks. By default a page allows both pulls and
 * consumes no touches.
 */
package com.sydavia.teamoa.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sydavia.teamoa.data.ShadingApp;

public abstract class FragmentMePageBase extends Fragment
{
    View mRootView = null;
    public FragmentMe mOwner = null;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        onInitView(savedInstanceState);

        ShadingApp.setDefaultFont(mRootView);

        return mRootView;
    }

    /**
     * Valid only after onCreateView has set mRootView.
     */
    protected View findViewById(int _id)
    {
        return mRootView.findViewById(_id);
    }

    public abstract void RefreshData();

    protected void onInitView(Bundle savedInstanceState)
    {
    }

    public boolean dispatchTouchEvent(MotionEvent ev, boolean isMoved)
    {
        return false;
    }

    public boolean isCanPullDown()
    {
        return true;
    }

    public boolean isCanPullUp()
    {
        return true;
    }

}
