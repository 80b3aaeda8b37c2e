package com.sydavia.teamoa.data;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers: server reply checks, the Gson used for requests and replies, password digest,
 * phone number check, stream reading and a few view helpers.
 */
public class DataHelper {
	// Reply codes for a login token that has expired or is unknown (the user must log in again).
	public static final int Error_Token_Expire = -1;
	public static final int Error_Token_Error = -2;
	// Code used when a reply can't be read at all.
	public static final int Error_Bad_Reply = -101;

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * A server reply: result 0 means success, msg the server's text, EchoToken the token the reply
	 * carries (if any), json the whole reply.
	 */
	public static class HttpPostError {
		public int result = Error_Bad_Reply;
		public String msg = "";
		public String EchoToken = "";
		public JSONObject json = null;
	}

	/**
	 * Reads a reply (also HttpPostUtil's own `{ msg="…" , result=-100 }`). Never throws: text that
	 * can't be read gives result Error_Bad_Reply and msg "数据错误".
	 */
	public static HttpPostError CheckHttpResult(String _reply) {
		HttpPostError _error = new HttpPostError();
		try {
			JSONObject _json = new JSONObject(_reply);
			_error.json = _json;
			_error.result = _json.getInt("result");
			_error.msg = _json.optString("msg", "");
			_error.EchoToken = _json.optString("EchoToken", "");
		} catch (Exception _ex) {
			_error.result = Error_Bad_Reply;
			_error.msg = "数据错误";
		}
		return _error;
	}

	/**
	 * The reply as a JSONObject, or an empty one when it can't be parsed.
	 */
	public static JSONObject GetHttpResult(String _reply) {
		try {
			return new JSONObject(_reply);
		} catch (Exception _ex) {
			return new JSONObject();
		}
	}

	private static Gson mGson = null;

	/**
	 * Dates go out as "yyyy-MM-dd HH:mm:ss" and are read in that form, as a date only, ISO 8601,
	 * .NET's "/Date(ms)/" or milliseconds. An empty string (UserInfo turns every null into "")
	 * reads as 0 / false for numbers and booleans (boxed or not) and as null for other types.
	 */
	public static synchronized Gson GetDeserializeGson() {
		if (mGson == null) {
			mGson = new GsonBuilder()
					.registerTypeAdapter(Date.class, new DateAdapter().nullSafe())
					.registerTypeAdapterFactory(new EmptyStringAsNullFactory())
					.create();
		}
		return mGson;
	}

	static class DateAdapter extends TypeAdapter<Date> {
		static final String[] FORMATS = { DATE_FORMAT, "yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd HH:mm:ss",
				"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd" };
		static final Pattern NET_DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");

		@Override
		public void write(JsonWriter out, Date value) throws IOException {
			out.value(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(value));
		}

		@Override
		public Date read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NUMBER)
				return new Date(in.nextLong());
			return parseDate(in.nextString());
		}
	}

	/**
	 * Parses the date forms GetDeserializeGson reads; null for empty or unreadable text.
	 */
	public static Date parseDate(String _text) {
		if (_text == null || _text.trim().length() == 0)
			return null;
		String _s = _text.trim();
		Matcher _m = DateAdapter.NET_DATE.matcher(_s);
		if (_m.find())
			return new Date(Long.parseLong(_m.group(1)));
		if (_s.matches("-?\\d{9,}"))
			return new Date(Long.parseLong(_s));
		for (String _fmt : DateAdapter.FORMATS) {
			try {
				SimpleDateFormat _f = new SimpleDateFormat(_fmt, Locale.US);
				_f.setLenient(true);
				return _f.parse(_s);
			} catch (Exception _ex) {
			}
		}
		return null;
	}

	/**
	 * Reads "" as 0 / false for numbers and booleans and as null for other types but String.
	 */
	static class EmptyStringAsNullFactory implements TypeAdapterFactory {
		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			final Class<? super T> _raw = type.getRawType();
			if (_raw == String.class || _raw == Object.class || JsonElement.class.isAssignableFrom(_raw))
				return null;
			final TypeAdapter<T> _delegate = gson.getDelegateAdapter(this, type);
			return new TypeAdapter<T>() {
				@Override
				public void write(JsonWriter out, T value) throws IOException {
					_delegate.write(out, value);
				}

				@SuppressWarnings("unchecked")
				@Override
				public T read(JsonReader in) throws IOException {
					if (in.peek() != JsonToken.STRING)
						return _delegate.read(in);
					JsonElement _el = JsonParser.parseReader(in);
					if (_el.getAsString().trim().length() == 0) {
						if (_raw == int.class || _raw == Integer.class) return (T) Integer.valueOf(0);
						if (_raw == long.class || _raw == Long.class) return (T) Long.valueOf(0);
						if (_raw == float.class || _raw == Float.class) return (T) Float.valueOf(0);
						if (_raw == double.class || _raw == Double.class) return (T) Double.valueOf(0);
						if (_raw == short.class || _raw == Short.class) return (T) Short.valueOf((short) 0);
						if (_raw == byte.class || _raw == Byte.class) return (T) Byte.valueOf((byte) 0);
						if (_raw == boolean.class || _raw == Boolean.class) return (T) Boolean.FALSE;
						if (_raw == char.class || _raw == Character.class) return (T) Character.valueOf((char) 0);
						return null;
					}
					return _delegate.fromJsonTree(new JsonPrimitive(_el.getAsString()));
				}
			};
		}
	}

	/**
	 * MD5 of the UTF-8 password as 32 lowercase hex digits; the server stores and compares this
	 * digest, never the password itself.
	 */
	public static String EncryptPwd(String _pwd) {
		if (_pwd == null)
			_pwd = "";
		try {
			MessageDigest _md = MessageDigest.getInstance("MD5");
			byte[] _digest = _md.digest(_pwd.getBytes("UTF-8"));
			StringBuilder _sb = new StringBuilder();
			for (byte _b : _digest)
				_sb.append(String.format("%02x", _b & 0xff));
			return _sb.toString();
		} catch (Exception _ex) {
			return _pwd;
		}
	}

	/**
	 * A mainland China mobile number: 11 digits starting with 1 and 3-9 (spaces and a leading +86
	 * are ignored).
	 */
	public static boolean isPhone(String _text) {
		if (_text == null)
			return false;
		String _s = _text.replaceAll("[\\s-]", "");
		if (_s.startsWith("+86"))
			_s = _s.substring(3);
		return _s.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * Reads the whole stream as UTF-8 text.
	 */
	public static String ReadString(InputStream _in) throws IOException {
		ByteArrayOutputStream _out = new ByteArrayOutputStream();
		byte[] _buf = new byte[4096];
		int _n;
		while ((_n = _in.read(_buf)) > 0)
			_out.write(_buf, 0, _n);
		return _out.toString("UTF-8");
	}

	/**
	 * URL-encodes the text as UTF-8 (form encoding).
	 */
	public static String URLEncoded(String _text) {
		try {
			return URLEncoder.encode(_text == null ? "" : _text, "UTF-8");
		} catch (Exception _ex) {
			return _text;
		}
	}

	public static float convertDpToPixel(Context _context, float _dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dp,
				_context.getResources().getDisplayMetrics());
	}

	/**
	 * Sets the alpha (0..255) of the view's current text colour, keeping its RGB.
	 */
	public static void setTextAlpha(TextView _view, int _alpha) {
		if (_view == null)
			return;
		_alpha = Math.max(0, Math.min(255, _alpha));
		_view.setTextColor((_view.getCurrentTextColor() & 0x00FFFFFF) | (_alpha << 24));
	}

	/**
	 * The root of the activity's content (the view set with setContentView).
	 */
	public static View getRootView(Activity _activity) {
		ViewGroup _content = (ViewGroup) _activity.findViewById(android.R.id.content);
		if (_content != null && _content.getChildCount() > 0)
			return _content.getChildAt(0);
		return _content != null ? _content : _activity.getWindow().getDecorView();
	}
}
