/*
 * Base fragment for pages that slide their controls in. Subclasses register views with
 * AddChildControl while they build the view, then call BeginAnimation, which gives each view a
 * decelerating slide from one width to the right, with a longer duration for each later view.
 */
package com.sydavia.teamoa.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.sydavia.teamoa.uitool.TranslateAnimation2;

import java.util.ArrayList;

public class FragmentWithAni extends Fragment
{
	public ArrayList<View> AniCtrlList	= new ArrayList<View>();
	
	protected void BeginAnimation()
	{
		// A total of 3000 ms is split across the registered views.
		int _nStep = 3000 / AniCtrlList.size();
		for(int i = 0; i < AniCtrlList.size(); ++i)
		{
			View _ctrl = AniCtrlList.get(i);
			
			TranslateAnimation2 _ShowAction = new TranslateAnimation2(
            		Animation.RELATIVE_TO_SELF, 1.0f, //动画起始与结束位置  
            		Animation.RELATIVE_TO_SELF, 0.0f, 
            		Animation.RELATIVE_TO_SELF, 0.0f,  
            		Animation.RELATIVE_TO_SELF, 0.0f);
            // With 4 views the step is 750, so the durations are 750, 843, 937 and 1030 ms,
            // because 750/4 truncates to 187 before it is multiplied by i and halved.
            _ShowAction.setDuration(_nStep / 4 * i / 2 + _nStep);
            _ShowAction.setInterpolator(new DecelerateInterpolator());
            _ctrl.clearAnimation();
            _ctrl.setAnimation( _ShowAction );
		}
	}
	protected void AddChildControl(ViewGroup _view)
	{
		int _nChilde = _view.getChildCount();
		for(int i = 0; i < _nChilde; ++i)
		{
			View _child = _view.getChildAt(i);
			// Only direct children are added, and the list is never cleared, so each call appends.
			AniCtrlList.add(_child);
		}		
	}
}
