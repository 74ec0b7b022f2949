/*
 * Builds one process-wide Apache HttpClient with a single pooled connection and runs GET and POST
 * requests on it for the rest of the package. The first getInstance call runs the constructor,
 * which stores the client in the static httpClient field that both execute methods read. The pool
 * allows one connection in total, so requests run one at a time, and each response body must be
 * fully read or consumed before the next request can get the connection.
 */
package com.mivinex.pingke.common.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Http联网管理器<br>
 */
class HttpClientManager {

	private static DefaultHttpClient httpClient;

	private static SSLSocketFactory sslSocketFactory = null;

	private static HttpClientManager instance;

	private HttpClientManager() {
		createHttpClient();
	}

	/**
	 * Synchronized so that two threads calling it first at the same moment cannot build two
	 * clients and overwrite the static httpClient.
	 */
	public static synchronized HttpClientManager getInstance() {
		if (instance == null) {
			instance = new HttpClientManager();
		}
		return instance;
	}

	private static DefaultHttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

		// A caller waits at most 10 s for the pooled connection, 40 s to connect, and 20 s between
		// reads once connected.
		ConnManagerParams.setTimeout(params, 10 * 1000L);
		HttpConnectionParams.setConnectionTimeout(params, 40 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);

		// One connection per route and one in total: a second request blocks until the first
		// response is consumed, and gives up after the 10 s pool wait set above.
		ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean(1);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRouteBean);
		ConnManagerParams.setMaxTotalConnections(params, 1);
		initSslSocketFactory();
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// If the SSL factory could not be set up, https is never registered and only http URLs can
		// be executed.
		if (sslSocketFactory != null) {
			registry.register(new Scheme("https", sslSocketFactory, 443));
		}
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
				params, registry);
		httpClient = new DefaultHttpClient(manager, params);
		return httpClient;
	}

	private static void initSslSocketFactory() {
		try {
			sslSocketFactory = SSLSocketFactory.getSocketFactory();
			sslSocketFactory
					.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			e.printStackTrace();
			sslSocketFactory = null;
		}
	}

	/** 执行Post **/
	HttpResponse executePost(final HttpPost post)
			throws ClientProtocolException, IOException, IllegalAccessException {
		// A null request is refused with IllegalAccessException before it reaches the client;
		// HttpHelper's builders return null for an empty URL.
		if (post == null) {
			throw new IllegalAccessException("param post is null!");
		}
		return httpClient.execute(post);
	}

	/** 执行Get **/
	HttpResponse executeGet(final HttpGet get)
			throws ClientProtocolException, IOException, IllegalAccessException {
		if (get == null) {
			throw new IllegalAccessException("param get is null!");
		}
		return httpClient.execute(get);
	}
}
