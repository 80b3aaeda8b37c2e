/*
 * Hosts the statistics home tab: it inflates a layout holding a parallax background, a sliding-up
 * panel and a pager, then puts one StatisticPageFragment into the main container. That fragment
 * calls back through the listener methods here to enable the panel, set its anchor, and set or
 * fade the two titles, and its horizontal scrolling is forwarded to the parallax background so the
 * background moves with the pages. The share button opens a bottom dialog built around one reused
 * share view. Each share target draws the title, the current page and the panel content into a
 * single bitmap and passes it to ShareHelper. The team and me buttons ask HomeActivity to switch
 * pages.
 */
package com.sydavia.teamoa.statistic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.me.FragmentMe;
import com.sydavia.teamoa.share.ShareHelper;
import com.sydavia.teamoa.ui.FragmentHomeBase;
import com.sydavia.teamoa.ui.FragmentHomeTeam;
import com.sydavia.teamoa.ui.HomeActivity;
import com.sydavia.teamoa.uitool.ParallaxBackgroudLayout;
import com.sydavia.teamoa.uitool.slidinguppanel.SlidingUpPanelLayout;
import com.sydavia.teamoa.uitool.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//数据统计的主页面
public class FragmentStatistic extends FragmentHomeBase implements
		StatisticPageFragment.OnInteractionListener, View.OnClickListener {
	private static final String TAG = "StatisticActivity";

	private ViewPager mViewPager;

	/**
	 * Created once and kept across view recreation. The share handlers read its pager to find the
	 * page currently shown.
	 */
	StatisticPageFragment mDataFragment; // 数据页面Fragment

	SlidingUpPanelLayout mLayout;
	ParallaxBackgroudLayout mParallaxLayout;

	ViewGroup mPanelRootView = null;

	TextView tvTitleContent;
	TextView tvTitlePanel;
	View ibShare;

	FragmentManager fm;

	// share

	Dialog dialog;
	/**
	 * Inflated once in onInitView and reused as the content of every share dialog, so it has to be
	 * detached from the old dialog before a new one adopts it.
	 */
	View shareView;

	/**
	 * At most one progress dialog is referenced at a time, because showProgress dismisses any
	 * previous one first.
	 */
	ProgressDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated before onInitView runs, because onInitView looks up its child
		// views.
		mRootView = inflater.inflate(R.layout.fragment_statistics, container,
				false);

		onInitView(savedInstanceState);

		ShadingApp.setDefaultFont(mRootView);

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		showMsgIndicator();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The background is also freed in onDetach, so it may be freed twice when both callbacks
		// run.
		mParallaxLayout.freeBackground();
	}

	private void onInitView(Bundle savedInstanceState) {
		// Inflated with no parent, so it stays detached until showPopUpWindow sets it as dialog
		// content.
		shareView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_statistic_share, null);
		shareView.findViewById(R.id.tv_statis_pop_cancel)
				.setOnClickListener(this);
		shareView.findViewById(R.id.civ_statis_pop_weixin).setOnClickListener(
				this);
		shareView.findViewById(R.id.civ_statis_pop_weibo)
				.setOnClickListener(this);
		shareView.findViewById(R.id.civ_statis_pop_qq).setOnClickListener(this);
		shareView.findViewById(R.id.civ_statis_pop_pengyou)
				.setOnClickListener(this);

		mParallaxLayout = (ParallaxBackgroudLayout) findViewById(R.id.pbl_static_backgroud);
		// The background is told how many pages it spans so it can shift in proportion to the
		// pager position.
		mParallaxLayout.setCount(StatisticPageFragment.GetPageCount());

		tvTitleContent = (TextView) findViewById(R.id.tv_statistic_title_content);
		tvTitlePanel = (TextView) findViewById(R.id.tv_statistic_title_panel);
		ibShare = findViewById(R.id.tv_statistic_share);

		findViewById(R.id.BtnTeam).setOnClickListener(this);
		findViewById(R.id.BtnMe).setOnClickListener(this);

		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		mPanelRootView = (ViewGroup) mLayout
				.findViewById(R.id.slidingup_panel_content);

		ibShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopUpWindow();
			}
		});
		// This is the activity's manager, not the child manager, and EnterDataPage uses it to
		// place the data fragment.
		fm = getActivity().getSupportFragmentManager();

		mLayout.setEnabled(true);
		// Runs last because it needs mLayout to be bound already.
		EnterDataPage();

	}

	void EnterDataPage() {
		// Instantiate a ViewPager and a PagerAdapter.
		mViewPager = (ViewPager) findViewById(R.id.vp_statistic);
		// The pager uses the child fragment manager, and each of its pages is a separate
		// StatisticPageFragment that has no panel root.
		StatisticFragmentAdapter adapter = new StatisticFragmentAdapter(
				getChildFragmentManager(), this);
		mViewPager.setAdapter(adapter);
		// 不显示阴影
		mViewPager.setFadingEdgeLength(0);

		// On a later view recreation the existing fragment is reused, and it keeps the panel view
		// it was given when first created.
		if (mDataFragment == null) {
			mDataFragment = StatisticPageFragment.newInstance(
					(ViewGroup) mLayout.findViewById(R.id.slidingup_panel_content),
					this);
		}
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fg_statistic_main, mDataFragment);
		transaction.commit();
	}
	
	

	private void showPopUpWindow() {
		// The previous dialog is closed first so that shareView has no parent. Android throws if a
		// view that already has a parent is added again.
		closePopupWindow();
		dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.x = 0;
		params.y = 0;
		// The window feature has to be requested before setContentView, otherwise the dialog
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(shareView);
		dialog.show();
	}

	private void closePopupWindow() {
		if (dialog != null) {
			((ViewGroup) shareView.getParent()).removeAllViews();
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		Bitmap _bmp = null;
		ViewPager viewPager;
		switch (v.getId()) {
		case R.id.BtnTeam: {
			HomeActivity _act = (HomeActivity) getActivity();
			if (_act != null) {
				_act.EnterPage(false, R.layout.fragment_home_team,
						FragmentHomeTeam.class);
			}
			break;
		}

		case R.id.BtnMe: {
			HomeActivity _act = (HomeActivity) getActivity();
			if (_act != null) {
				_act.EnterPage(false, R.layout.fragment_me, FragmentMe.class);
			}
			break;
		}
		case R.id.civ_statis_pop_weixin:
			// The page view is found by the tag equal to the current item index, so each page view
			// must be tagged with its Integer position. The panel's ScrollView's first child
			// supplies the full-length content.
			viewPager = mDataFragment.getViewPager();
			_bmp = captureScreenBitmap(tvTitleContent,
					viewPager.findViewWithTag(viewPager.getCurrentItem()),
					((ScrollView) mLayout.getScrollableView()).getChildAt(0));
			ShareHelper.Instance.sendToWeiXinFriend(getActivity(), _bmp, null);
			// The dialog is closed after sharing and the view is detached so it can be reused next
			// time.
			closePopupWindow();
			break;
		case R.id.civ_statis_pop_pengyou:
			viewPager = mDataFragment.getViewPager();
			_bmp = captureScreenBitmap(tvTitleContent,
					viewPager.findViewWithTag(viewPager.getCurrentItem()),
					((ScrollView) mLayout.getScrollableView()).getChildAt(0));
			ShareHelper.Instance.sendToWeiXinTimeLine(getActivity(), _bmp, null);
			closePopupWindow();
			break;
		case R.id.civ_statis_pop_weibo:
			viewPager = mDataFragment.getViewPager();
			_bmp = captureScreenBitmap(tvTitleContent,
					viewPager.findViewWithTag(viewPager.getCurrentItem()),
					((ScrollView) mLayout.getScrollableView()).getChildAt(0));
			ShareHelper.Instance.shareImage(getActivity(), _bmp, null, null,
					"weibo");
			closePopupWindow();
			break;
		case R.id.civ_statis_pop_qq:
			viewPager = mDataFragment.getViewPager();
			_bmp = captureScreenBitmap(tvTitleContent,
					viewPager.findViewWithTag(viewPager.getCurrentItem()),
					((ScrollView) mLayout.getScrollableView()).getChildAt(0));
			ShareHelper.Instance.shareImage(getActivity(), _bmp, null, null,
					"tencent.mobileqq");
			closePopupWindow();
			break;
		case R.id.tv_statis_pop_cancel:
			closePopupWindow();
			break;
		}
	}

	/**
	 * Passing false only dismisses, because the old dialog is always dismissed before a new one is
	 * made.
	 */
	public void showProgress(boolean isShow) {
		dismissProgress();
		if (isShow) {
			// show
			pd = new ProgressDialog(getActivity());
			pd.setCancelable(false);
			pd.setMessage(getString(R.string.statis_pop_share_msg));
			pd.show();
		}
	}

	private void dismissProgress() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * The image is as wide as the title bar and as tall as the parallax area plus the whole panel
	 * content. With a title of 100, a parallax area of 800 and content of 1200, the bitmap is 2000
	 * tall: the title is drawn at y=0, the page at y=100, and the content at y=800.
	 */
	private Bitmap captureScreenBitmap(View titleView, View pageView,
			View contentView) {
		int width = titleView.getWidth();
		int height = mParallaxLayout.getHeight() + contentView.getHeight();
		// Bitmap.createBitmap throws if the width or height is zero, so the views must already be
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		if (bitmap != null) {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			// draw views to the canvas.
			mParallaxLayout.drawBackgroudToCanvas(canvas);
			titleView.draw(canvas);
			canvas.translate(0, titleView.getHeight());
			pageView.draw(canvas);
			// After this step the total shift equals the parallax height, which places the content
			// directly below the background area.
			canvas.translate(0,
					mParallaxLayout.getHeight() - titleView.getHeight());
			contentView.draw(canvas);
		}

		return bitmap;
	}

	/**
	 * The progress dialog is shown on the UI thread before the work and hidden after it, while the
	 * drawing and file write run on a background thread.
	 */
	private void captureScreen(final View titleView, final View pageView,
			final View contentView) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				captureScreenInternal(titleView, pageView, contentView);
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress(true);
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				showProgress(false);
			}
		};
		task.execute();
	}

	/**
	 * Builds the same composition as captureScreenBitmap, but writes it as a PNG at maximum
	 * quality to a fixed file path instead of returning it.
	 */
	private void captureScreenInternal(View titleView, View pageView,
			View contentView) {
		int width = titleView.getWidth();
		int height = mParallaxLayout.getHeight() + contentView.getHeight();

		Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		if (bitmap != null) {

			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			// draw views to the canvas.
			mParallaxLayout.drawBackgroudToCanvas(canvas);
			titleView.draw(canvas);
			canvas.translate(0, titleView.getHeight());
			pageView.draw(canvas);
			canvas.translate(0,
					mParallaxLayout.getHeight() - titleView.getHeight());
			contentView.draw(canvas);

			FileOutputStream out = null;
			try {
				out = new FileOutputStream("/sdcard/screen_test.png");
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// The bitmap is recycled whether or not the write succeeded, so it cannot be used
				// after this method returns.
				bitmap.recycle();
				try {
					if (out != null) {
						out.flush();
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	// 侧滑公开接口实现
	@Override
	public void enableSlidingPanel(boolean enable) {
		// The null check lets callers use this before onInitView has bound the layout.
		if (mLayout != null) {
			mLayout.setEnabled(enable);
		}
	}

	@Override
	public void setSlidingPanelListener(PanelSlideListener listener) {
		mLayout.setPanelSlideListener(listener);
	}

	@Override
	public void setSlidingAncholPosition(float ancholPoint) {
		mLayout.setAnchorPoint(ancholPoint);
	}

	@Override
	public void setTitleText(String contentTitle, String pannelTitle) {
		tvTitleContent.setText(contentTitle);
		tvTitlePanel.setText(pannelTitle);
	}

	@Override
	public void setTitleAlpha(float contentTitleAlpha, float panelTitleAlpha) {
		tvTitleContent.setAlpha(contentTitleAlpha);
		tvTitlePanel.setAlpha(panelTitleAlpha);
		// The share button fades together with the content title.
		ibShare.setAlpha(contentTitleAlpha);
	}

	// 实现数据页面横向滑动时同步滑动背景的接口
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		mParallaxLayout.onPageScrolled(position, positionOffset,
				positionOffsetPixels);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mParallaxLayout.freeBackground();
	}

	class StatisticFragmentAdapter extends FragmentPagerAdapter {
		FragmentStatistic mOwner = null;

		public StatisticFragmentAdapter(FragmentManager fm,
				FragmentStatistic owner) {
			super(fm);
			mOwner = owner;
		}

		@Override
		public Fragment getItem(int position) {
			// Each position gets a new page fragment with no panel root. Only mDataFragment is
			// given the sliding panel.
			return StatisticPageFragment.newInstance(null, mOwner);
		}

		@Override
		public int getCount() {
			// The pager has a fixed five pages.
			return 5;
		}
	}
}
