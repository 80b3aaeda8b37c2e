/*
 * Base activity for pages with a video background: subclasses call initView after setContentView.
 * After that, onResume restarts the video and onPause pauses it, and both do nothing once mVideoBk
 * is null.
 */
package com.sydavia.teamoa.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.VideoView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.ShadingApp;

/**
 * A fragment screen with a silent looping background video (the raw resource "video_bk", played in
 * the VideoBk view). Without that resource the view is hidden and the pages' own backgrounds show.
 * While resumed it is the app's current activity (ShadingApp.mMainAvitity), on which the waiting
 * dialog opens.
 */
public class VideoBkActivity extends FragmentActivity {
	public static final String VIDEO_RESOURCE = "video_bk";
	protected VideoView mVideoBk = null;

	/**
	 * Call after setContentView: finds the VideoBk view and starts the video.
	 */
	protected void initView() {
		mVideoBk = (VideoView) findViewById(R.id.VideoBk);
		if (mVideoBk == null)
			return;
		// getIdentifier returns 0 when no raw resource with that name is packaged.
		int _id = getResources().getIdentifier(VIDEO_RESOURCE, "raw", getPackageName());
		if (_id == 0) {
			mVideoBk.setVisibility(View.GONE);
			// Clearing the field makes onResume and onPause skip the video from now on.
			mVideoBk = null;
			return;
		}
		mVideoBk.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + _id));
		mVideoBk.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer _mp) {
				// Looping and volume are set in onPrepared because the MediaPlayer exists only
				// from then; this runs again whenever the video is prepared anew.
				_mp.setLooping(true);
				_mp.setVolume(0f, 0f);
			}
		});
		mVideoBk.start();
	}

	@Override
	protected void onResume() {
		ShadingApp.Instance.mMainAvitity = this;
		super.onResume();
		// The isPlaying check restarts only a video that onPause paused, instead of restarting one
		// already playing.
		if (mVideoBk != null && !mVideoBk.isPlaying())
			mVideoBk.start();
	}

	@Override
	protected void onPause() {
		if (mVideoBk != null)
			mVideoBk.pause();
		super.onPause();
	}
}
