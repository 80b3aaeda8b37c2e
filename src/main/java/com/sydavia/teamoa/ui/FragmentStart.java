/*
 * Start page with three entries: login, create team and join team. The create and join entries set
 * RegisteHelper.ActionType before EnterPage opens the next page. A background thread loads raw
 * drawables sd_00009 through sd_00261 in turn, about every 20 ms, and posts each one through
 * Dispatcher as the IntroAni background. onDetach and onAttach pause and resume that loop through
 * mPauseLock, and onDestroy interrupts it.
 */
package com.sydavia.teamoa.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.RegisteHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.util.DispatchInvoker;
import com.sydavia.teamoa.util.IDispatcher;

public class FragmentStart extends Fragment  implements View.OnClickListener
{
	DispatchInvoker Dispatcher =  null;
	View mIntroView = null;
	Thread mIntroAni = null;
	Drawable mCurrrentBkImage = null;
	/**
	 * Index of the next frame to load; it stays in 9..261 and wraps back to 9.
	 */
	int	 FrameIndex = 9;
	/**
	 * Volatile because the main thread writes it in onAttach/onDetach and the animation thread
	 * reads it.
	 */
	private volatile boolean mPauseLock = false;
	public FragmentStart()
	{
		Dispatcher = new DispatchInvoker();
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View _view = inflater.inflate(R.layout.fragment_start, container, false);
		mIntroView = _view.findViewById(R.id.IntroAni);
		
		// The thread is created once per fragment instance, so rebuilding the view does not start
		// a second loop.
		if(mIntroAni == null)
		{
			mIntroAni = new Thread()
			{
				@Override
				public void run()
				{
					while (!Thread.currentThread().isInterrupted())
					{
						try 
						{
							// While detached, the loop checks again every 200 ms without loading
							// frames.
							if(mPauseLock)
							{
								Thread.sleep(200);
								continue;
							}
							Thread.sleep(20);
						}
						catch (InterruptedException e)
						{
							// Sets the flag again so the while condition ends the loop; the
							// current pass still loads one more frame first.
							Thread.currentThread().interrupt();
						}
						
						try
						{
							// FrameIndex 9 gives "sd_00009".
							String resourceFile= String.format("sd_%05d", FrameIndex);
							FrameIndex+=1;
							// Any failure here, such as having no attached activity, is caught
							// below.
							int id = getResources().getIdentifier(resourceFile, "raw", getActivity().getPackageName());
							mCurrrentBkImage = getResources().getDrawable(id);
							// After frame 261 loads, the index becomes 262 and is reset, so frames
							// 9 to 261 play in a loop.
							if(FrameIndex > 261)
							{
								FrameIndex = 9;
							}
							
							// setBackground is posted through Dispatcher, and it reads the field
							// when it runs, so it shows the latest loaded frame.
							Dispatcher.Invoke(new IDispatcher() 
							{
								@Override
								public void OnAction(){
									mIntroView.setBackground(mCurrrentBkImage);
								}
							});
						}
						catch (Exception _ex)
						{
							_ex.printStackTrace();
							// Any failure restarts the animation from the first frame.
							FrameIndex = 9;
						}
					}
				}
			};
			mIntroAni.start();
		}
		_view.findViewById(R.id.BtnCreteTeam).setOnClickListener(this);
		_view.findViewById(R.id.BtnLogin).setOnClickListener(this);
		_view.findViewById(R.id.BtnJoinTeam).setOnClickListener(this);
		ShadingApp.setDefaultFont(_view);
		return _view;
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.BtnJoinTeam:
			onJoinTeamClick();
			break;
		case R.id.BtnCreteTeam:
			onCreateTeamClick();
			break;
		case R.id.BtnLogin:
			onLoginClick();
			break;
		}
	}
	
	private void onLoginClick()
	{
		StartActivity _sa = (StartActivity)getActivity();
		_sa.EnterPage(false, "登录页面", R.layout.fragment_login, FragmentLogin.class);
	}
	
	private void onCreateTeamClick()
	{
		// Set before the page opens so the account page knows which registration flow it is in.
		RegisteHelper.Instance.ActionType = RegisteHelper.RegisteType.REGISTE_USER_CREATE_TEAM;
		StartActivity _sa = (StartActivity)getActivity();
		_sa.EnterPage(false, "创建团队", R.layout.fragment_create_account, FragmentCreateAccount.class);
	}
	
	private void onJoinTeamClick()
	{
		RegisteHelper.Instance.ActionType = RegisteHelper.RegisteType.REGISTE_USER_JOIN_TEAM;
		StartActivity _sa = (StartActivity)getActivity();
		_sa.EnterPage(false, "加入团队", FragmentJoinTeam.LayoutID, FragmentJoinTeam.class);
	}
	@Override
	public void onAttach(Activity activity)
	{
		mPauseLock = false;
		super.onAttach(activity);
	}
	@Override
	public void onDetach()
	{
		// Pauses frame loading while no activity is attached.
		mPauseLock = true;
		super.onDetach();
	}
	@Override
	public void onDestroy()
	{
		// The intro thread ends with the fragment.
		if(mIntroAni != null)
		{
			// Interrupting makes the loop's condition false, so the thread exits.
			mIntroAni.interrupt();
		}
		super.onDestroy();
	}

}
