/*
 * Stand-in for android.net.http.AndroidHttpClient (removed from the Android SDK in API 23 and in
 * no served jar). A small replacement that hands each request on to Apache httpclient 4.5: one
 * thread-safe pooled client per instance (http, and https where the SSL classes link), with the
 * parameters callers set through getParams() ("http.connection.timeout", "http.socket.timeout",
 * in ms) applied to every request.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public final class AndroidHttpClient {
	/** Android's default for both timeouts: 60 s. */
	private static final int DEFAULT_TIMEOUT = 60 * 1000;

	private final CloseableHttpClient mClient;
	private final HttpParams mParams = new BasicHttpParams();

	private AndroidHttpClient(String userAgent) {
		mParams.setIntParameter("http.connection.timeout", DEFAULT_TIMEOUT);
		mParams.setIntParameter("http.socket.timeout", DEFAULT_TIMEOUT);
		RegistryBuilder<ConnectionSocketFactory> _schemes = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory());
		try {
			// Android's own class always registers https; this stub leaves it out when the 4.5 SSL
			// factory fails to link, so https requests then fail.
			_schemes.register("https", SSLConnectionSocketFactory.getSocketFactory());
		} catch (Throwable e) {
			// Robolectric's android-all holds older org.apache.http.conn.ssl classes that the 4.5
			// SSL factory cannot link against there; plain http still works.
		}
		PoolingHttpClientConnectionManager _pool = new PoolingHttpClientConnectionManager(_schemes.build());
		_pool.setMaxTotal(64);
		_pool.setDefaultMaxPerRoute(32);
		mClient = HttpClientBuilder.create()
				.setUserAgent(userAgent)
				.setConnectionManager(_pool)
				.disableCookieManagement()
				.build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	/**
	 * Only the two timeout keys are read back in execute; other parameters set here have no
	 * effect, unlike Android's class, whose params belong to its client.
	 */
	public HttpParams getParams() {
		return mParams;
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		if (request instanceof HttpRequestBase) {
			int _connect = mParams.getIntParameter("http.connection.timeout", DEFAULT_TIMEOUT);
			int _socket = mParams.getIntParameter("http.socket.timeout", DEFAULT_TIMEOUT);
			((HttpRequestBase) request).setConfig(RequestConfig.custom()
					.setConnectTimeout(_connect)
					.setConnectionRequestTimeout(_connect)
					.setSocketTimeout(_socket)
					.build());
		}
		return mClient.execute(request);
	}

	public void close() {
		try {
			mClient.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}
}
