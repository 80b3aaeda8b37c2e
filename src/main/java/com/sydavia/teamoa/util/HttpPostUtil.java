/*
 * Sends JSON bodies by HTTP POST to api_url?action=name through one shared client and returns the
 * reply text. The Invoke overloads that take a dispatcher run the request on a new thread and
 * deliver the reply only through that dispatcher. The other overloads block the caller and return
 * the text. Failures become an error string with result -100, handed to the dispatcher in the same
 * way, so callers handle one shape of reply; GetErrorMsg reads result and msg from such a reply.
 */
package com.sydavia.teamoa.util;

import android.net.http.AndroidHttpClient;

import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.SysCfg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpPostUtil {
	public static HttpPostUtil Instance = new HttpPostUtil();

	AndroidHttpClient mHttpclient = AndroidHttpClient.newInstance("teamoa");
	Gson mJsonTool = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public HttpPostUtil() {

		// The connect timeout is 10 seconds and the socket read timeout is 5 seconds, both given
		// in milliseconds.
		mHttpclient.getParams().setParameter("http.connection.timeout", 10000);

		mHttpclient.getParams().setParameter("http.socket.timeout", 5000);
	}

	public void Invoke(final String api_url, final String _action, final String _jsonData,
			final IDispatcher _dispatcher) {

		Thread _postThread = new Thread() {
			public void run() {
				_PostImpl(api_url, _action, _jsonData, _dispatcher);
			}
 		};

		_postThread.start();
	}

	public void Invoke(final String _action, final String _jsonData, final IDispatcher _dispatcher) {

		Thread _postThread = new Thread() {
			public void run() {
				_PostImpl(SysCfg.API_URL, _action, _jsonData, _dispatcher);
			}
		};

		_postThread.start();
	}

	public String Invoke(final String api_url, final String _action, final String _jsonData) {
		return _PostImpl(api_url, _action, _jsonData, null);
	}

	public String Invoke(final String _action, final String _jsonData) {
		return _PostImpl(SysCfg.API_URL, _action, _jsonData, null);
	}

	public String SyncInvoke(final String api_url, final String _action, final String _jsonData,
			IDispatcher _dispatcher) {
		return _PostImpl(api_url, _action, _jsonData, _dispatcher);
	}

	public String SyncInvoke(final String _action, final String _jsonData, IDispatcher _dispatcher) {
		return _PostImpl(SysCfg.API_URL, _action, _jsonData, _dispatcher);
	}

	/**
	 * Builds the error reply, notifies the dispatcher if there is one, and returns the same text
	 * so blocking callers see it too.
	 */
	private String _sendHttpPosError(String _msg, IDispatcher _dispatcher) {
		String _error = "{ msg=\"" + _msg + "\" , result=-100 }";

		if (_dispatcher != null) {
			_dispatcher.Invoke(_error);
		}

		return _error;
	}

	/**
	 * Only status 200 counts as success. The reply body goes to the dispatcher on the calling
	 * thread, and IDispatcher.Invoke then posts it to its handler thread.
	 */
	private String _PostImpl(String api_url, String _action, String _jsonData, IDispatcher _dispatcher) {
		String result = null;

		try {
			// 创建HttpPost对象
			String uri = api_url + "?action=" + _action;
			HttpPost httppost = new HttpPost(uri);

			DataHelper.URLEncoded(_jsonData);

			httppost.setEntity(new StringEntity(_jsonData, "UTF-8"));

			// 发送POST请求
			HttpResponse response = mHttpclient.execute(httppost);
			// 若状态码为200 ok
			if (response.getStatusLine().getStatusCode() == 200) {
				// 取出响应字符串
				HttpEntity _retEnt = response.getEntity();
				result = EntityUtils.toString(_retEnt);

				if (_dispatcher != null) {
					_dispatcher.Invoke(result);
				}
			} else {
				// The unread reply is dropped, so the shared client gets its connection back.
				EntityUtils.consume(response.getEntity());
				result = _sendHttpPosError("请求发送不成功", _dispatcher);
			}
		} catch (ClientProtocolException e) {
			result = _sendHttpPosError("请求错误：ClientProtocolException", _dispatcher);
		} catch (IOException e) {
			result = _sendHttpPosError("无法连接到服务器", _dispatcher);
		} catch (Exception e) {
			result = _sendHttpPosError("请求错误：未知错误", _dispatcher);
		}

		return result;
	}

	/**
	 * Returns null when result is 0, the msg field for any other code, and 数据错误 when the text
	 * cannot be parsed or lacks those fields.
	 */
	public static String GetErrorMsg(String _jsonArg) {
		String errorMsg = "数据错误";
		try {
			JSONObject _object = new JSONObject(_jsonArg);
			int _errorCode = _object.getInt("result");
			errorMsg = _errorCode != 0 ? _object.getString("msg") : null;
		} catch(Exception _ex) {
		}
		return errorMsg;
	}
}
