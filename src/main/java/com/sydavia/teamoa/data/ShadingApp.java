/*
 * Application singleton that sets process-wide defaults and shared services at start-up. onCreate
 * replaces the system fonts with one bundled typeface, configures the image loader and its disk
 * and memory caches, binds the message queue service and records screen metrics. The waiting
 * dialog, the font helpers, image display with cache eviction and logout all go through the static
 * Instance. Waiting-dialog requests funnel through mHideWaitingDlgDispacter as integer codes, and
 * the dialog hangs off mMainAvitity, so that field must hold a live activity first.
 */
package com.sydavia.teamoa.data;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.message.IMessageQueueService;
import com.sydavia.teamoa.ui.StartActivity;
import com.sydavia.teamoa.util.DispatchInvoker;
import com.sydavia.teamoa.util.IDispatcher;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

public class ShadingApp extends Application implements IMessageQueueService.IMessageQueueListener {

	/**
	 * Kept static so that initImageLoader, the cache lookups and the evictions all share the same
	 * cache objects as the ImageLoader singleton.
	 */
	private static DiskCache diskCache = null;
    private static MemoryCache memoryCache=null;
    private static Md5FileNameGenerator fileNameGenerator;
	public static ShadingApp Instance = null;
	public static DispatchInvoker Dispatcher = new DispatchInvoker();
	public static DisplayMetrics mDispMeterics = null;
	public static int mScreenWidth = 0;
	public static int mScreenHeight = 0;
	public static int mScreenDpi = 0;
	public static ImageLoaderConfiguration mImageLoaderConfiguration = null;
	/**
	 * Created at the end of onCreate; calling showWaitingDlg, setWaitingDlgContent or
	 * hideWaitingDlg before then throws a NullPointerException.
	 */
	IDispatcher mHideWaitingDlgDispacter = null;
	private IMessageQueueService MessageService = null;

	public IMessageQueueService GetMessageService() {
		return MessageService;
	}

	@Override
	public boolean OnMsgArrival() {
		return false;
	}

	@Override
	public boolean OnMsgArrival(Message _item) {
		return false;
	}

	/**
	 * MessageService stays null until the bind completes and again after a disconnect; on connect
	 * the app registers itself as a listener.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MessageService = (IMessageQueueService) service;
			MessageService.addListenner(Instance);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MessageService = null;
		}
	};

	/**
	 * Setting Instance here makes the static helpers usable as soon as the platform creates the
	 * application object, before onCreate runs.
	 */
	public ShadingApp() {
		Instance = this;
	}

	public Typeface mFontFace = null;

	public boolean isDerived(Class<?> child, Class<?> parent) {
		return child.equals(parent) ? true : parent.isAssignableFrom(child);
	}

	public static void setDefaultFont(Paint _paint) {
		if (Instance != null) {
			Instance.setTextFont(_paint);
		}
	}

	public static void setDefaultFont(Activity _activity) {
		if (Instance != null) {
			Instance.setTextFont(_activity);
		}
	}

	public static void setDefaultFont(View _view) {
		if (Instance != null) {
			Instance.setTextFont(_view);
		}
	}

	protected void setTextFont(Paint _paint) {
		_paint.setTypeface(mFontFace);
	}

	protected void setTextFont(Activity _activity) {
		setTextFont(_activity.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth-first: a ViewGroup only recurses into its children, and a leaf
	 * that is a TextView gets mFontFace.
	 */
	protected void setTextFont(View _view) {
		if (isDerived(_view.getClass(), ViewGroup.class)) {
			ViewGroup _viewGroup = (ViewGroup) _view;
			int _nChild = _viewGroup.getChildCount();
			for (int i = 0; i < _nChild; i++) {
				View _child = _viewGroup.getChildAt(i);
				setTextFont(_child);
			}
		} else if (isDerived(_view.getClass(), TextView.class)) {
			TextView _tv = (TextView) _view;
			_tv.setTypeface(mFontFace);
		} else if (isDerived(_view.getClass(), Button.class)) {
			Button _tv = (Button) _view;
			_tv.setTypeface(mFontFace);
		}
	}

	public float GetDimension(int _resid) {
		float _fontSize = getResources().getDimension(_resid);

		return _fontSize;
	}

	/**
	 * getDimension returns pixels while setTextSize(float) reads scaled pixels, so the value is
	 * divided by density; for example, 36 px at density 3.0 passes 12, which shows as 36 px at the
	 * default font scale.
	 */
	public void setTextSize(int _resid, TextView _view) {
		float density = getResources().getDisplayMetrics().density;
		float _fontSize = getResources().getDimension(_resid);

		_view.setTextSize(_fontSize / density);
	}

	public void setTextSize(float _fontSize, TextView _view) {
		float density = getResources().getDisplayMetrics().density;

		_view.setTextSize(_fontSize / density);
	}

	/**
	 * Needs the service connection to have completed, otherwise MessageService is null and this
	 * throws.
	 */
	public void OnUserLogin() {
		MessageService.onUserLogin(UserInfo.LoginEchoToken(),
				UserInfo.CurrentUser(),
				TeamInfo.Instance._id);
	}

	public void OnUserLogout() {
		MessageService.onUserLogout();
	}

	public boolean isSmartisanType() {
		// The brand match is case-sensitive, so only a lowercase brand string matches.
		return Build.BRAND.contains("smartisan");
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Points each named system typeface slot at the same bundled asset, so views that never
		// call setTextFont still get this font.
		FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/LTHXGBK.ttf");
		FontsOverride.setDefaultFont(this, "DEFAULT_BOLD", "fonts/LTHXGBK.ttf");
		FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/LTHXGBK.ttf");
		FontsOverride.setDefaultFont(this, "SERIF", "fonts/LTHXGBK.ttf");
		FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/LTHXGBK.ttf");
		FontsOverride.setDefaultFont(this, "DEFAULT_INTERNAL",
				"fonts/LTHXGBK.ttf");
		FontsOverride.setDefaultFont(this, "DEFAULT_BOLD_INTERNAL",
				"fonts/LTHXGBK.ttf");
		FontsOverride.setDefaultFont(this, "MONOSPACE_INTERNAL",
				"fonts/LTHXGBK.ttf");
		FontsOverride.setDefaultFont(this, "SERIF_INTERNAL", "fonts/LTHXGBK.ttf");
		FontsOverride.setDefaultFont(this, "SANS_SERIF_INTERNAL", "fonts/LTHXGBK.ttf");
		// mFontFace is the typeface that setTextFont applies to views and paints.
		mFontFace = Typeface.createFromAsset(getAssets(), "fonts/LTHXGBK.ttf");

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		System.out.println("density:" + density + "dm.densityDpi"
				+ dm.densityDpi);

		Log.i("CREATE", "application created....");

		// 初始化图片加载管理
		initImageLoader(getApplicationContext());

		String _msgServiceAction = "com.sydavia.teamoa.message.MessageQueueService";

		// Binds by action string; BIND_AUTO_CREATE starts the service if it is not already
		// running.
		bindService(new Intent(_msgServiceAction), mServiceConnection,
				Context.BIND_AUTO_CREATE);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		mDispMeterics = new DisplayMetrics();
		// Screen size is cached in statics and later used as the largest target size when working
		// out image memory-cache keys.
		wm.getDefaultDisplay().getMetrics(mDispMeterics);
		mScreenWidth = mDispMeterics.widthPixels;
		mScreenHeight = mDispMeterics.heightPixels;
		mScreenDpi = mDispMeterics.densityDpi;

		// 100: 更新提示内容；1: 显示等待框；其他: 关闭等待框
		mHideWaitingDlgDispacter = new IDispatcher(Dispatcher) {
			@Override
			public void OnAction(Object _arg) {
				int _action = (Integer) _arg;
				// Code 100 only swaps the text of an open dialog, and opens one with the new text
				// if none is showing.
				if (_action == 100) {
					if (mWaitingDlg != null) {
						mWaitingDlg.setMessage(mWaitingTips);
					} else {
						__showWaitingDlg();
					}
				} else {
					boolean _show = _action == 1;

					// Closing first means a repeated show never stacks a second dialog, and any
					// code other than 1 or 100 just closes.
					__closeWaitingDlg();
					if (_show) {
						__showWaitingDlg();
					}
				}

			}
		};
	}

	/**
	 * Owner of the waiting dialog and the first fallback that Logout starts StartActivity from.
	 */
	public Activity mMainAvitity = null;

	ProgressDialog mWaitingDlg = null;
	public String mWaitingTips = "";
	public Bitmap mScreenShot = null;

	/**
	 * A dialog needs an activity window, so this depends on mMainAvitity; any exception is
	 * swallowed and the user sees no dialog.
	 */
	private void __showWaitingDlg() {
		try {
			mWaitingDlg = new ProgressDialog(mMainAvitity);
			mWaitingDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
			mWaitingDlg.setMessage(mWaitingTips);
			mWaitingDlg.setIndeterminate(false);// 设置进度条是否为不明确
			mWaitingDlg.setCancelable(false);// 设置进度条是否可以按退回键取消
			mWaitingDlg.show();
		} catch (Exception _e) {

		}
	}

	/**
	 * The field is cleared even when dismiss throws, so the next show always builds a fresh
	 * dialog.
	 */
	private void __closeWaitingDlg() {
		try {
			if (mWaitingDlg != null) {
				mWaitingDlg.dismiss();
				mWaitingDlg = null;
			}
		} catch (Exception _e) {
			mWaitingDlg = null;
		}
	}

	public String GetFullVersion() {
		return "Android-" + GetAppVer();
	}

	/**
	 * Falls back to "1.0.1" when the package lookup throws; GetFullVersion then gives, for
	 * example, "Android-1.0.1".
	 */
	public String GetAppVer() {
		String _ver = "1.0.1";
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = null;
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			_ver = packInfo.versionName;
		} catch (Exception _e) {

		}

		return _ver;
	}

	public String DeviceToken()
	{
		return "test_device_xxxxx";
	}
	
	public void Logout(Activity _activity, boolean isLeave)
	{
		Toast.makeText(getApplicationContext(), "已经登出", Toast.LENGTH_SHORT)
				.show();

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// NEW_TASK with CLEAR_TASK replaces the whole task with StartActivity, so the back button
		// cannot return to the logged-in screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		intent.putExtra("name", "SampleUser");
		intent.setClass(Instance, StartActivity.class);

		if(_activity != null)
		{
			_activity.startActivity(intent);
		}
		else if(mMainAvitity != null)
		{
			mMainAvitity.startActivity(intent);
		}
		else
		{
			// Starting from the application context rather than an activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		// Local state is cleared only after the start screen has been launched; isLeave picks
		// UserInfo.leaveTeam over UserInfo.logout, and the message service is told last.
		TeamInfo.logout();

		if(isLeave)
		{
			UserInfo.leaveTeam();
		}else {
			UserInfo.logout();
		}

		ActionCache.logout();

		TeamInfo.clearCache();
		
		// Throws if the message service was never connected, because OnUserLogout calls it
		// directly.
		Instance.OnUserLogout();
	}
	
	public void LogoutAsync(final boolean isLeave)
	{
		// Passes no activity, so Logout starts StartActivity from mMainAvitity or, failing that,
		// the application context.
		Dispatcher.Invoke(new IDispatcher(){
			@Override
			public void OnAction() {
				Logout(null, isLeave);
			}
		});
	}

	public void showWaitingDlg() {
		mWaitingTips = "请稍候";
		// Code 1 closes any open dialog and then shows one with mWaitingTips.
		mHideWaitingDlgDispacter.Invoke(1);
	}

	public void showWaitingDlg(final String _title) {
		mWaitingTips = _title;
		mHideWaitingDlgDispacter.Invoke(1);
	}

	public void setWaitingDlgContent(String _title) {
		mWaitingTips = _title;
		// Code 100 keeps an open dialog and only updates its message.
		mHideWaitingDlgDispacter.Invoke(100);
	}

	public void hideWaitingDlg() {
		mHideWaitingDlgDispacter.Invoke(0);
	}
	
    public static void initImageLoader(Context context) {  
    	ImageLoaderConfiguration.Builder config=new ImageLoaderConfiguration.Builder(context);  
        // NORM_PRIORITY - 2 is priority 3, which keeps image decoding below normal threads.
        config.threadPriority(Thread.NORM_PRIORITY - 2);  
        config.denyCacheImageMultipleSizesInMemory();  
        //disk+mem  
        fileNameGenerator=new Md5FileNameGenerator();  
        diskCache=new UnlimitedDiskCache(new File("/sdcard/shading/img_cache"), null, fileNameGenerator);  
        // The memory cache is bounded at 5 * 1024 * 1024 = 5242880 bytes and evicts the least
        // often used bitmaps.
        memoryCache=new UsingFreqLimitedMemoryCache(5 * 1024 * 1024);  
        config.diskCache(diskCache);  
        config.memoryCache(memoryCache);  
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB  
        // LIFO loads the most recently requested images first, such as rows that have just
        // scrolled into view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);  
    	mImageLoaderConfiguration = config.build();
    	ImageLoader.getInstance().init(mImageLoaderConfiguration);
    	// Re-read from the loader so that getMemoryCache and the evictions act on the cache the
    	// loader really uses.
    	memoryCache=ImageLoader.getInstance().getMemoryCache();
    }  
    
    public FileNameGenerator getFileNameGenerator(){
    	return fileNameGenerator;
    }
    
    public DiskCache getDiskCache(){
    	return diskCache;
    }
    
    public MemoryCache getMemoryCache()
    {
    	return memoryCache;
    }
    
    /**
     * Returns true when the disk file exists; otherwise it is true only if a live, non-recycled
     * bitmap sits in memory under the key for this view's size, bounded by the screen.
     */
    public boolean isPhotoInDiskCache(String uri, ImageView imageView){
    	boolean result=true;
		File _file = diskCache.get(uri);
        if (!_file.exists()) {// 查询内存中是否有这个bitmap的缓存
        	ImageViewAware imageAware = new ImageViewAware(imageView);
            ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(
            		imageAware, new ImageSize(mScreenWidth, mScreenHeight));

        	// The library key joins the uri and size, for example "a.jpg_200x200", so a different
        	// view size gives a different key.
        	String memoryCacheKey=MemoryCacheUtils.generateKey(uri, targetSize);
        	Bitmap _map = memoryCache.get(memoryCacheKey);
            if (_map == null || _map.isRecycled()) {// 没有缓存的图片
            	result=false;
            }
        }
        return result;
    }
    
    public void removePhotoChacheInMem()
    {
    	memoryCache.clear();
    }
    
    public void removePhotoChache(String uri, ImageSize targetSize){
    	diskCache.remove(uri);
    	String memoryCacheKey=MemoryCacheUtils.generateKey(uri, targetSize);
        memoryCache.remove(memoryCacheKey);
        // Both the sized key and the bare uri key are removed, covering entries stored either way.
        memoryCache.remove(uri);
    }
    
    public void removePhotoChache(String uri, ImageView imageView){
    	diskCache.remove(uri);
        if (imageView != null) {
        	ImageViewAware imageAware = new ImageViewAware(imageView);
            ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(
            		imageAware, new ImageSize(mScreenWidth, mScreenHeight));
        	String memoryCacheKey=MemoryCacheUtils.generateKey(uri, targetSize);
            memoryCache.remove(memoryCacheKey);
            memoryCache.remove(uri);
        }
    }
    
    /**
     * With clearCache set, an image that is already cached is first shown from cache and then
     * evicted, so the second displayImage fetches it again; an uncached image is loaded only once.
     */
    public void displayImage(String uri, ImageView imageView,  
    		DisplayImageOptions options, ImageLoadingListener listener, boolean clearCache){
    	if (!clearCache) {
			ImageLoader.getInstance().displayImage(uri, imageView, options,
					listener);
		} else {
			boolean isPhotoInCache = isPhotoInDiskCache(uri, imageView);
			if (isPhotoInCache) {
				// 先显示缓存中的旧图片，再清除缓存后重新加载
				ImageLoader.getInstance().displayImage(uri, imageView, options,
						listener);
				removePhotoChache(uri, imageView);
			}
			ImageLoader.getInstance().displayImage(uri, imageView, options,
					listener);
		}
    }
    
    /**
     * Rounds down by casting; for example, 16 dp at density 3.0 gives 48 px.
     */
    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
