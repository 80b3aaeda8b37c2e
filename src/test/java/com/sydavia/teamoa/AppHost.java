/*
 * A test builds one host, whose constructor resets the app's statics, makes sure the JVM-wide
 * backend runs and binds the services the app asked for. The host keeps the started activities as
 * ActivityControllers in mStack, with each one's request code at the same index of mRequestCodes.
 * pump drives everything: it runs the main looper, turns the intents each activity started into
 * new controllers on top (or into mOutside), and removes finished ones while passing results down.
 * The click, tap, drag and wait helpers all act on top() and pump, and close ends activities,
 * service threads and statics in that order.
 */
package com.sydavia.teamoa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.sydavia.teamoa.data.ShadingApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, shared by the start (RunApp) and the tests:
 * the backend stand-in on a loopback port, the message service bound as Android would bind it from
 * the manifest, activities started as the app asks and results handed back to their callers.
 */
public class AppHost {
	/**
	 * Null until backend() first runs; after that it is the one server that every host and Fixture
	 * in the JVM shares.
	 */
	public static BackendServer Backend;

	/** One backend for the whole JVM; SysCfg reads its address from the teamoa.server property. */
	public static synchronized BackendServer backend() {
		if (Backend == null) {
			Backend = BackendServer.start();
			String _root = Backend.getRootUrl();
			// The root URL ends in a slash (Fixture appends its path straight onto it), so the
			// property gets the root without that last character.
			System.setProperty("teamoa.server", _root.substring(0, _root.length() - 1));
		}
		return Backend;
	}

	/**
	 * Ordered bottom to top; index i here and in mRequestCodes describe the same activity, and
	 * both lists always grow and shrink together.
	 */
	public final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	/**
	 * -1 marks an activity started without a request for a result, such as the launched one.
	 */
	private final List<Integer> mRequestCodes = new ArrayList<>();

	public AppHost() {
		// Statics are reset first, and the backend starts before any binding so the teamoa.server
		// property is already set; the bindings themselves were recorded earlier by HostApp's
		// bindService.
		newProcess();
		backend();
		bindMessageService();
	}

	/** Completes the app's service bindings as Android does: the service its manifest filter names, created and bound. */
	private void bindMessageService() {
		// The cast needs the application to be a HostApp, whose two lists hold the intent and the
		// connection of each bindService call at matching indexes.
		HostApp _app = (HostApp) ShadingApp.Instance;
		for (int i = 0; i < _app.mBindIntents.size(); i++) {
			Intent _intent = _app.mBindIntents.get(i);
			// The intent is resolved against the manifest, and one that no service there answers
			// fails the test at once.
			ResolveInfo _info = _app.getPackageManager().resolveService(_intent, 0);
			if (_info == null) {
				throw new AssertionError("no service in the manifest for " + _intent);
			}
			try {
				Class<? extends Service> _cls = Class.forName(_info.serviceInfo.name).asSubclass(Service.class);
				// create() runs the service's onCreate, and the binder from its onBind is handed
				// to the app's own connection, the way a real bind delivers it.
				Service _service = Robolectric.buildService(_cls, _intent).create().get();
				mServices.add(_service);
				_app.mBindConnections.get(i).onServiceConnected(new ComponentName(_app, _cls), _service.onBind(_intent));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Holds every service bindMessageService created; close destroys them, and endServiceThreads
	 * matches threads against their class names.
	 */
	private final List<Service> mServices = new ArrayList<>();

	/** Ends the services the host started (their polling threads stop); the app's statics go as with its process. */
	public void close() {
		// a minute passes: the pages' code countdowns run out and their threads end by themselves;
		// replies still on their way are handled while the app's state is there, as in a live process
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// Then 700 ms of real time, pumping every 20 ms, so replies that arrive on background
		// threads still reach the main looper.
		long _end = System.currentTimeMillis() + 700;
		while (System.currentTimeMillis() < _end) {
			pump();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Runs from the top down, so newer activities are destroyed before the ones beneath them.
		for (int i = mStack.size() - 1; i >= 0; i--) {
			mStack.remove(i).pause().stop().destroy();
		}
		for (Service _s : mServices) {
			_s.onDestroy();
		}
		// Service threads end before newProcess, so none of them reads statics that the next test
		// has already set.
		endServiceThreads();
		newProcess();
	}

	/**
	 * A process's threads end with it: the threads running the services' own code (the message poll,
	 * which reads the login from the app's statics) are woken and awaited, so none polls once more
	 * with the next test's login and takes its messages.
	 */
	private void endServiceThreads() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> _e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement _frame : _e.getValue()) {
				// startsWith also matches a service's inner and anonymous classes, whose names are
				// the outer name followed by $; one matching frame is enough, and break moves on
				// to the next thread.
				if (mServices.stream().anyMatch(_s -> _frame.getClassName().startsWith(_s.getClass().getName()))) {
					_e.getKey().interrupt();
					try {
						// Waits at most 10 seconds per thread; a thread still alive after that is
						// left running.
						_e.getKey().join(10000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					break;
				}
			}
		}
	}

	/**
	 * The app's static state outlives Robolectric's application between tests (one sandbox, one class
	 * loader for the run): each static as a newly started process has it, so no test starts logged in
	 * as the one before.
	 */
	public static void newProcess() {
		// Each line puts one static back as it is at startup: no user or team logged in, an empty
		// invite code, fresh caches and helpers, and no team statistics.
		com.sydavia.teamoa.data.UserInfo.logout();
		com.sydavia.teamoa.data.TeamInfo.logout();
		com.sydavia.teamoa.data.TeamInfo.InviteCode = "";
		com.sydavia.teamoa.data.ActionCache.Instance = new com.sydavia.teamoa.data.ActionCache();
		com.sydavia.teamoa.data.PostLoginActions.Instance = new com.sydavia.teamoa.data.PostLoginActions();
		com.sydavia.teamoa.data.RegisteHelper.Instance = new com.sydavia.teamoa.data.RegisteHelper();
		com.sydavia.teamoa.data.Holiday.mHolidaySetting = new com.sydavia.teamoa.data.Holiday.HodidaySetting();
		com.sydavia.teamoa.data.TeamStatistics.Instance = null;
	}

	/** Launches the manifest's LAUNCHER activity. */
	public Activity launch() {
		// The launch intent comes from the manifest's LAUNCHER entry, and start gets -1, so the
		// launched activity never hands a result back.
		Intent _launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		try {
			return start(_launch, Class.forName(_launch.getComponent().getClassName()).asSubclass(Activity.class), -1);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public <T extends Activity> T start(Intent _intent, Class<T> _cls, int _requestCode) {
		// a new task that clears the old one ends its activities, as Android does
		int _clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// The stack is cleared only when both flags are set; finish() only marks the old
		// activities, and pump removes them later.
		if ((_intent.getFlags() & _clear) == _clear) {
			mStack.forEach(_c -> _c.get().finish());
		}
		// setup() takes the activity through create, start and resume, so it is showing when start
		// returns.
		ActivityController<T> _c = Robolectric.buildActivity(_cls, _intent).setup();
		mStack.add(_c);
		mRequestCodes.add(_requestCode);
		return _c.get();
	}

	/** The user leaves for another app (the top activity paused and stopped) and comes back. */
	public void leaveAndReturn() {
		// Only the top activity goes through the cycle; the ones under it stay as they are.
		mStack.get(mStack.size() - 1).pause().stop().restart().resume();
		pump();
	}

	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	/** Runs the main looper, starts what the app started and drops finished activities. */
	public void pump() {
		// 50 ms of looper time runs the posted work and any timers due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// First pass: the pending starts of every activity open on top of the stack.
		for (int i = mStack.size() - 1; i >= 0; i--) {
			startWhatItStarted(mStack.get(i).get());
		}
		// Second pass, top down, so removing entry i leaves the indexes of the entries below it
		// unchanged.
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Activity _a = mStack.get(i).get();
			if (_a.isFinishing()) {
				// what it started just before it finished still opens
				startWhatItStarted(_a);
				ActivityController<? extends Activity> _c = mStack.remove(i);
				int _code = mRequestCodes.remove(i);
				ShadowActivity _s = shadowOf(_a);
				_c.pause().stop().destroy();
				// A result goes back only for a request code of 0 or more, and only to the
				// activity directly below, which need not be the one that started it.
				if (_code >= 0 && i > 0) {
					shadowOf(mStack.get(i - 1).get()).receiveResult(_c.getIntent(), _s.getResultCode(), _s.getResultIntent());
				}
				// When i equals the size after the removal, the finished activity was on top, so
				// the one beneath it resumes.
				if (i > 0 && i == mStack.size()) {
					mStack.get(i - 1).resume();
				}
			}
		}
	}

	/** Opens the app's own activities that _a started; intents for other apps go to mOutside. */
	private void startWhatItStarted(Activity _a) {
		ShadowActivity.IntentForResult _r;
		// Drains every start the activity has queued, in the order they were made.
		while ((_r = shadowOf(_a).getNextStartedActivityForResult()) != null) {
			Intent _next = _r.intent;
			Class<? extends Activity> _cls = null;
			// Only explicit intents for the app's own package become activities here; an implicit
			// intent, with no component, always goes to mOutside.
			if (_next.getComponent() != null && _a.getPackageName().equals(_next.getComponent().getPackageName())) {
				try {
					_cls = Class.forName(_next.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
			if (_cls == null) {
				mOutside.add(_next);
			} else {
				start(_next, _cls, _r.requestCode);
			}
		}
	}

	/** Intents for other apps (SMS, share, call, browser). */
	public final List<Intent> mOutside = new ArrayList<>();

	/** Pumps until the condition holds; fails after the time-out. */
	public void waitFor(String _what, BooleanSupplier _cond) {
		// Allows 20 seconds of real time; the condition is checked after each pump, and the
		// failure names the top activity and its texts.
		long _end = System.currentTimeMillis() + 20000;
		while (true) {
			pump();
			if (_cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > _end) {
				throw new AssertionError("timed out waiting for " + _what + "; on " + top() + ": " + texts());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public <T extends Activity> T waitForActivity(Class<T> _cls) {
		// isInstance(null) is false, so an empty stack simply keeps the wait going.
		waitFor(_cls.getSimpleName(), () -> _cls.isInstance(top()));
		return _cls.cast(top());
	}

	public void waitForText(String _text) {
		waitFor("text " + _text, () -> texts().contains(_text));
	}

	public void waitForToast(String _text) {
		// Only the latest toast is compared, so an earlier toast with this text no longer counts
		// once another has followed.
		waitFor("toast " + _text, () -> _text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public View view(int _id) {
		// Searches only the top activity's own window, not a dialog's.
		View _v = findShown(top().getWindow().getDecorView(), _shown -> _shown.getId() == _id);
		if (_v == null) {
			throw new AssertionError("no visible view " + top().getResources().getResourceEntryName(_id) + " on " + top());
		}
		return _v;
	}

	/** The first shown view under _root that _which takes, or null. */
	private static View findShown(View _root, java.util.function.Predicate<View> _which) {
		// Depth first, a parent before its children; isShown also needs every ancestor to be
		// visible, so nothing under a hidden view matches.
		if (_root.isShown() && _which.test(_root)) {
			return _root;
		}
		if (_root instanceof ViewGroup) {
			ViewGroup _g = (ViewGroup) _root;
			for (int i = 0; i < _g.getChildCount(); i++) {
				View _v = findShown(_g.getChildAt(i), _which);
				if (_v != null) {
					return _v;
				}
			}
		}
		return null;
	}

	/** A person's tap: a touch at the view's centre through the activity, or a click where it is off screen. */
	public void click(int _id) {
		View _v = view(_id);
		android.graphics.Rect _r = new android.graphics.Rect();
		// A real touch needs a visible area above zero and the view in the top activity's own
		// window; a view in a dialog or out of sight takes the performClick path, which returns
		// false when the view has no click listener.
		if (_v.getGlobalVisibleRect(_r) && _r.width() > 0 && _r.height() > 0 && _v.getWindowToken() == top().getWindow().getDecorView().getWindowToken()) {
			long _t = android.os.SystemClock.uptimeMillis();
			android.view.MotionEvent _down = android.view.MotionEvent.obtain(_t, _t, android.view.MotionEvent.ACTION_DOWN, _r.exactCenterX(), _r.exactCenterY(), 0);
			android.view.MotionEvent _up = android.view.MotionEvent.obtain(_t, _t + 50, android.view.MotionEvent.ACTION_UP, _r.exactCenterX(), _r.exactCenterY(), 0);
			top().dispatchTouchEvent(_down);
			top().dispatchTouchEvent(_up);
			// This pump lets the touch's effects run; the one after the branch also serves the
			// performClick path.
			pump();
		} else if (!_v.performClick()) {
			throw new AssertionError("nothing handles a click on " + top().getResources().getResourceEntryName(_id));
		}
		pump();
	}

	public void type(int _id, String _text) {
		((EditText) view(_id)).setText(_text);
	}

	/** The texts a person sees on the top activity and its dialog, in order. */
	public List<String> texts() {
		List<String> _out = new ArrayList<>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), _out);
		}
		// Takes only the latest dialog, and only while it is still showing.
		Dialog _d = ShadowDialog.getLatestDialog();
		if (_d != null && _d.isShowing()) {
			collect(_d.getWindow().getDecorView(), _out);
		}
		return _out;
	}

	private static void collect(View _v, List<String> _out) {
		// A hidden view is skipped together with its whole subtree.
		if (!_v.isShown()) {
			return;
		}
		if (_v instanceof TextView) {
			CharSequence _t = ((TextView) _v).getText();
			if (_t != null && _t.length() > 0) {
				_out.add(_t.toString());
			}
		}
		if (_v instanceof ViewGroup) {
			ViewGroup _g = (ViewGroup) _v;
			for (int i = 0; i < _g.getChildCount(); i++) {
				collect(_g.getChildAt(i), _out);
			}
		}
	}

	/** Draws the top activity into target/screens/NAME.png. */
	public File screenshot(String _name) {
		View _root = top().getWindow().getDecorView();
		// createBitmap rejects a width or height of 0, so a decor view not yet laid out still
		// gives a 1 × 1 image.
		Bitmap _bmp = Bitmap.createBitmap(Math.max(1, _root.getWidth()), Math.max(1, _root.getHeight()), Bitmap.Config.ARGB_8888);
		_root.draw(new Canvas(_bmp));
		File _f = new File("target/screens/" + _name + ".png");
		// The path is relative to the working directory; mkdirs creates target/screens when it is
		// missing.
		_f.getParentFile().mkdirs();
		try (FileOutputStream _out = new FileOutputStream(_f)) {
			_bmp.compress(Bitmap.CompressFormat.PNG, 100, _out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return _f;
	}

	/** From the launcher through the start page's login to the team home. */
	public com.sydavia.teamoa.ui.HomeActivity login(String _tel, String _pwd) {
		launch();
		return loginFromTheStartPage(_tel, _pwd);
	}

	/** The start page's 登录: phone and password typed on the login page and committed, to the team home. */
	public com.sydavia.teamoa.ui.HomeActivity loginFromTheStartPage(String _tel, String _pwd) {
		openLoginPage();
		type(R.id.login_edittext_name, _tel);
		type(R.id.login_edittext_pass, _pwd);
		click(R.id.BtnCommit);
		return waitForActivity(com.sydavia.teamoa.ui.HomeActivity.class);
	}

	/** From the start page through its 登录 to the login page. */
	public void openLoginPage() {
		waitForActivity(com.sydavia.teamoa.ui.StartActivity.class);
		click(R.id.BtnLogin);
		// The login page is recognised by its name field and not by an activity class.
		waitFor("the login page", () -> top().findViewById(R.id.login_edittext_name) != null);
	}

	/** A finger drawn across the top activity from (x0,y0) to (x1,y1) in screen pixels, in steps of 10 px. */
	public void drag(float _x0, float _y0, float _x1, float _y1) {
		long _t = android.os.SystemClock.uptimeMillis();
		top().dispatchTouchEvent(android.view.MotionEvent.obtain(_t, _t, android.view.MotionEvent.ACTION_DOWN, _x0, _y0, 0));
		// One step for every 10 px of the longer axis, and at least one: a 95 px drag down gives 9
		// steps of about 10.6 px, 10 ms apart, with the up at 100 ms.
		int _n = (int) Math.max(1, Math.max(Math.abs(_x1 - _x0), Math.abs(_y1 - _y0)) / 10);
		for (int i = 1; i <= _n; i++) {
			top().dispatchTouchEvent(android.view.MotionEvent.obtain(_t, _t + i * 10, android.view.MotionEvent.ACTION_MOVE, _x0 + (_x1 - _x0) * i / _n, _y0 + (_y1 - _y0) * i / _n, 0));
		}
		top().dispatchTouchEvent(android.view.MotionEvent.obtain(_t, _t + _n * 10 + 10, android.view.MotionEvent.ACTION_UP, _x1, _y1, 0));
		pump();
	}

	/** A person's tap at the centre of this view (for views with no id of their own, or one of several with one id). */
	public void tap(View _v) {
		android.graphics.Rect _r = new android.graphics.Rect();
		// Unlike click, a view that is off screen fails at once instead of being clicked.
		if (!_v.isShown() || !_v.getGlobalVisibleRect(_r) || _r.width() <= 0 || _r.height() <= 0) {
			throw new AssertionError("not on screen: " + _v);
		}
		Activity _top = top();
		long _t = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent _down = android.view.MotionEvent.obtain(_t, _t, android.view.MotionEvent.ACTION_DOWN, _r.exactCenterX(), _r.exactCenterY(), 0);
		android.view.MotionEvent _up = android.view.MotionEvent.obtain(_t, _t + 50, android.view.MotionEvent.ACTION_UP, _r.exactCenterX(), _r.exactCenterY(), 0);
		// A view in another window, such as a dialog's, gets the events through its own root view
		// instead of through the activity.
		if (_v.getWindowToken() == _top.getWindow().getDecorView().getWindowToken()) {
			_top.dispatchTouchEvent(_down);
			_top.dispatchTouchEvent(_up);
		} else {
			_v.getRootView().dispatchTouchEvent(_down);
			_v.getRootView().dispatchTouchEvent(_up);
		}
		pump();
	}

	/** The first shown TextView under _root whose text is _text, or null. */
	public static TextView findText(View _root, String _text) {
		// The text must match exactly after toString, and the first match in depth-first order
		// wins.
		return (TextView) findShown(_root, _shown -> _shown instanceof TextView && _text.equals(((TextView) _shown).getText().toString()));
	}

	/** The view _id inside the view _parent of the top activity, shown or not. */
	public View in(int _parent, int _id) {
		// Looks for _id only under _parent, which tells apart views that share one id in different
		// containers.
		return top().findViewById(_parent).findViewById(_id);
	}
}
