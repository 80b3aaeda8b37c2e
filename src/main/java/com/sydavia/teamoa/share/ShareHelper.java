/*
 * Builds share Intents and launches them. Public methods build either a text intent (textIntent,
 * with withUrl appending the link) or an image intent (imageIntent, which first writes the bitmap
 * to a PNG through saveBitmap and falls back to text). They then aim it at a package or an exact
 * activity and pass it to start. start launches for result with REQUEST_SHARE when it gets an
 * Activity, and shows a per-call toast when no app takes the intent. The caller's onActivityResult
 * must forward to onActivityResult here for the success toast to appear.
 */
package com.sydavia.teamoa.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Hands shared content to the chosen app with a plain Android Intent: SMS (ACTION_SENDTO smsto:
 * with sms_body), WeChat friend / timeline, QQ and Weibo (ACTION_SEND aimed at that app's package,
 * as text or as an image stream).
 */
public class ShareHelper {
	/**
	 * A shared instance with no fields of its own, so any instance behaves the same.
	 */
	public static ShareHelper Instance = new ShareHelper();

	public static final String PKG_WEIXIN = "com.tencent.mm";
	public static final String PKG_QQ = "com.tencent.mobileqq";
	public static final String PKG_WEIBO = "com.sina.weibo";
	/** WeChat's pages for sending to a friend and for posting to the timeline (moments). */
	public static final String WX_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
	public static final String WX_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
	/** Request code of the share intents started from an Activity. */
	public static final int REQUEST_SHARE = 0x5348;

	public enum WX_SHARE_WHERE {
		Wx_Friend, Wx_TimeLine
	}

	/**
	 * Opens the SMS editor with the text filled in (no recipient yet).
	 */
	public void SendSMS(String _content, Activity _activity) {
		// ACTION_SENDTO with the smsto scheme limits the possible handlers to SMS apps.
		Intent _intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		_intent.putExtra("sms_body", _content);
		start(_activity, _intent, "没有可以发送短信的应用");
	}

	/**
	 * Shares a link as text to a WeChat friend or to the WeChat timeline.
	 */
	public static void shareToWeiXin(Context _context, String _url, String _title, String _description,
			WX_SHARE_WHERE _where) {
		// The link goes into the text itself, so it still arrives if the target ignores the
		// subject.
		Intent _intent = textIntent(_title, withUrl(_description, _url));
		aimAtWeiXin(_intent, _where);
		// Only the timeline target also gets the same text under the "Kdescription" extra.
		if (_where == WX_SHARE_WHERE.Wx_TimeLine)
			_intent.putExtra("Kdescription", withUrl(_description, _url));
		// Because it takes a Context, this can run from a non-Activity; start then adds
		// FLAG_ACTIVITY_NEW_TASK and no result comes back.
		start(_context, _intent, "未安装微信");
	}

	/**
	 * Shares a link as text to QQ; the summary (with the link) is the text, the title the subject.
	 */
	public void shareToQQ(Activity _activity, String _imageUrl, String _targetUrl, String _title, String _summary,
			String _appName) {
		Intent _intent = textIntent(_title, withUrl(_summary, _targetUrl));
		// The app name goes in EXTRA_TITLE, while textIntent already put the title in
		// EXTRA_SUBJECT.
		_intent.putExtra(Intent.EXTRA_TITLE, _appName);
		// Only the URL string is passed on, and nothing is downloaded here; a null or empty URL
		// adds no extra.
		if (_imageUrl != null && _imageUrl.length() > 0)
			_intent.putExtra("imageUrl", _imageUrl);
		// Restricting the intent to one package means that, if that package is not installed,
		// start catches ActivityNotFoundException and shows the toast.
		_intent.setPackage(PKG_QQ);
		start(_activity, _intent, "未安装QQ");
	}

	/**
	 * Shares the picture with the text to Weibo; the bitmap is written out before this returns,
	 * so the caller may recycle it. A missing or recycled bitmap shares the text only.
	 */
	public void shareToWeibo(Activity _activity, Bitmap _bmp, String _title, String _content) {
		Intent _intent = imageIntent(_activity, _bmp, _title, _content);
		_intent.setPackage(PKG_WEIBO);
		start(_activity, _intent, "未安装微博");
	}

	/**
	 * Sends the picture to a WeChat friend.
	 */
	public void sendToWeiXinFriend(Activity _activity, Bitmap _bmp, String _description) {
		Intent _intent = imageIntent(_activity, _bmp, null, _description);
		aimAtWeiXin(_intent, WX_SHARE_WHERE.Wx_Friend);
		start(_activity, _intent, "未安装微信");
	}

	/**
	 * Posts the picture to the WeChat timeline.
	 */
	public void sendToWeiXinTimeLine(Activity _activity, Bitmap _bmp, String _description) {
		Intent _intent = imageIntent(_activity, _bmp, null, _description);
		aimAtWeiXin(_intent, WX_SHARE_WHERE.Wx_TimeLine);
		// A null description adds no "Kdescription"; imageIntent already placed any description in
		// EXTRA_TEXT.
		if (_description != null)
			_intent.putExtra("Kdescription", _description);
		start(_activity, _intent, "未安装微信");
	}

	/**
	 * Shares the picture to the installed app whose package name contains _pkgHint (e.g. "weibo",
	 * "tencent.mobileqq"); with no such app found, to the app known for that hint.
	 */
	public void shareImage(Activity _activity, Bitmap _bmp, String _title, String _text, String _pkgHint) {
		Intent _intent = imageIntent(_activity, _bmp, _title, _text);
		// findPackage queries with the intent before setPackage runs, so every app that accepts
		// this share is a candidate.
		_intent.setPackage(findPackage(_activity, _intent, _pkgHint));
		start(_activity, _intent, "未安装对应的应用");
	}

	/**
	 * Reports how a share started here ended; returns whether the result was one of ours.
	 */
	public boolean onActivityResult(Activity _activity, int _requestCode, int _resultCode, Intent _data) {
		// Other request codes return false so the caller handles them itself.
		if (_requestCode != REQUEST_SHARE)
			return false;
		// A canceled or other result is still claimed as ours (true) but shows no toast.
		if (_resultCode == Activity.RESULT_OK)
			Toast.makeText(_activity.getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * Appends the URL after a space unless the text already contains it: text "Hi" and URL "U"
	 * give "Hi U", a null text with URL "U" gives "U", and a null or empty URL leaves the text as
	 * it is.
	 */
	private static String withUrl(String _text, String _url) {
		if (_text == null)
			_text = "";
		if (_url == null || _url.length() == 0 || _text.contains(_url))
			return _text;
		return _text.length() == 0 ? _url : _text + " " + _url;
	}

	private static Intent textIntent(String _title, String _text) {
		Intent _intent = new Intent(Intent.ACTION_SEND);
		_intent.setType("text/plain");
		if (_title != null)
			_intent.putExtra(Intent.EXTRA_SUBJECT, _title);
		_intent.putExtra(Intent.EXTRA_TEXT, _text);
		return _intent;
	}

	private static void aimAtWeiXin(Intent _intent, WX_SHARE_WHERE _where) {
		// setComponent names the exact activity, so only that screen can take the intent; if it is
		// absent, start shows the toast.
		_intent.setComponent(new ComponentName(PKG_WEIXIN,
				_where == WX_SHARE_WHERE.Wx_TimeLine ? WX_TIMELINE_UI : WX_FRIEND_UI));
	}

	/**
	 * An ACTION_SEND of the bitmap as a PNG file (image/png stream) with the text, or a text
	 * share when there is no usable bitmap.
	 */
	private static Intent imageIntent(Context _context, Bitmap _bmp, String _title, String _text) {
		File _file = saveBitmap(_context, _bmp);
		if (_file == null)
			return textIntent(_title, _text == null ? "" : _text);
		Intent _intent = new Intent(Intent.ACTION_SEND);
		_intent.setType("image/png");
		_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(_file));
		if (_title != null)
			_intent.putExtra(Intent.EXTRA_SUBJECT, _title);
		if (_text != null)
			_intent.putExtra(Intent.EXTRA_TEXT, _text);
		// The read grant lets the receiving app open the stream URI.
		_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return _intent;
	}

	/**
	 * Writes the bitmap to the app's (external if there is one) cache folder; null if it can't.
	 */
	private static File saveBitmap(Context _context, Bitmap _bmp) {
		// A recycled bitmap cannot be compressed, so it is treated like a missing one, and the
		// caller gets a text share.
		if (_bmp == null || _bmp.isRecycled())
			return null;
		// getExternalCacheDir returns null when external storage is unavailable, and the internal
		// cache is used instead.
		File _dir = _context.getExternalCacheDir();
		if (_dir == null)
			_dir = _context.getCacheDir();
		// The millisecond timestamp gives each share its own file under the "share" subfolder.
		File _file = new File(new File(_dir, "share"), "share_" + System.currentTimeMillis() + ".png");
		_file.getParentFile().mkdirs();
		FileOutputStream _out = null;
		try {
			_out = new FileOutputStream(_file);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			_bmp.compress(Bitmap.CompressFormat.PNG, 100, _out);
			return _file;
		} catch (Exception _ex) {
			_ex.printStackTrace();
			return null;
		} finally {
			try {
				if (_out != null)
					_out.close();
			} catch (Exception _ex) {
			}
		}
	}

	private static String findPackage(Context _context, Intent _intent, String _hint) {
		// A null or empty hint yields a null package, and setPackage(null) leaves the intent open
		// to any app that can handle it.
		if (_hint == null || _hint.length() == 0)
			return null;
		List<ResolveInfo> _apps = _context.getPackageManager().queryIntentActivities(_intent, 0);
		if (_apps != null) {
			for (ResolveInfo _app : _apps) {
				if (_app.activityInfo != null && _app.activityInfo.packageName.contains(_hint))
					return _app.activityInfo.packageName;
			}
		}
		// With no installed match, the hint is compared against the known packages; for example
		// "weibo" is contained in PKG_WEIBO and returns it.
		if (PKG_WEIBO.contains(_hint))
			return PKG_WEIBO;
		if (PKG_QQ.contains(_hint))
			return PKG_QQ;
		if (PKG_WEIXIN.contains(_hint))
			return PKG_WEIXIN;
		// An unknown hint is used as the package name itself; if no such app exists, start shows
		// the toast.
		return _hint;
	}

	/**
	 * Starts the share (for a result when started from an Activity); toasts _notFound when no app
	 * takes it.
	 */
	private static void start(Context _context, Intent _intent, String _notFound) {
		try {
			if (_context instanceof Activity) {
				((Activity) _context).startActivityForResult(_intent, REQUEST_SHARE);
			} else {
				// Starting an activity from a context that is not an Activity requires a new task.
				_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				_context.startActivity(_intent);
			}
		} catch (ActivityNotFoundException _ex) {
			// The application context is used so the toast does not depend on the starting screen.
			Toast.makeText(_context.getApplicationContext(), _notFound, Toast.LENGTH_SHORT).show();
		}
	}
}
