/*
 * Builds one process-wide Apache HttpClient and sends prepared GET and POST requests through it.
 * The first getInstance call runs the constructor, which calls createClient. createClient calls
 * initSslFactory before registering schemes, so the https scheme exists only when the TLS factory
 * was built without an exception. The client and the factory live in static fields shared by every
 * caller. The pool allows a single connection, so concurrent requests take turns waiting for it.
 */
package com.mivinex.plugin.call.common.http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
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
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 管理HttpClient
 * 
 */
class HttpClientHolder
{
  /**
   * Set by createClient; the execute methods read it, so they rely on getInstance having run
   * first.
   */
  private static DefaultHttpClient client = null;
  private static HttpClientHolder instance = null;
  
  private HttpClientHolder(){
	  createClient();
  }
  
  /**
   * Synchronized so two threads racing on first use cannot each build a holder and a client.
   */
  static synchronized HttpClientHolder getInstance(){
	  if(instance == null){
		  instance = new HttpClientHolder();
	  }
	  return instance;
  }

  /**
   * 构建HttpClient
   * 
   * @return 构建后的HttpClient
   */
  private static DefaultHttpClient createClient() {
    HttpParams params = new BasicHttpParams();
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(params, "UTF-8");
    // Waits up to 60 s for the one pooled connection before failing. Connecting may also take up
    // to 60 s, while a read that stalls for 20 s ends the request with an exception.
    ConnManagerParams.setTimeout(params, 60000L);
    HttpConnectionParams.setConnectionTimeout(params, 60000);
    HttpConnectionParams.setSoTimeout(params, 20000);
    // One connection per route and one in total. A response that is neither read to the end nor
    // aborted keeps that connection, and the next request then waits out the 60 s pool timeout.
    ConnManagerParams
    .setMaxConnectionsPerRoute(params, new ConnPerRouteBean(1));
    ConnManagerParams.setMaxTotalConnections(params, 1);
    initSslFactory();
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(new Scheme(
        "http", PlainSocketFactory
        .getSocketFactory(), 80));
    // 获取https连接要用到的SSL安全套接字工厂
    if (sslFactory != null)
      schemeRegistry.register(new Scheme(
          "https", sslFactory, 443));
    ClientConnectionManager clientManager = new ThreadSafeClientConnManager(
        params, schemeRegistry);
    client = new DefaultHttpClient(clientManager, params);
    return client;
  }
  
  /**
   * Written by initSslFactory during createClient and read right after it; null means the TLS
   * setup threw.
   */
  private static SSLSocketFactory sslFactory = null;

  private static void initSslFactory() {
    try {
      // An empty key store, loaded with no stream, is handed to the parent constructor as its
      // truststore; the sockets themselves come from the SSLContext held in TlsSocketFactory.
      KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      keyStore.load(null, null);
      sslFactory = new TlsSocketFactory(keyStore);
      // 校验证书中的主机名
      sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    } catch (Exception e) {
    	// Any setup exception is printed and leaves https unregistered rather than stopping client
    	// creation.
    	e.printStackTrace();
    	sslFactory = null;
    }
  }

  /**
   * 处理Get请求,返回网络状态信息
   * 
   * @param get
   * @return 网络状态信息
   */
  HttpResponse executeGet(HttpGet get)
      throws IllegalAccessException, ClientProtocolException, IOException {
    // A null request raises IllegalAccessException, which HttpManager's catch-all turns into a
    // null result.
    if (get != null) {
      return client.execute(get);
    } else {
      throw new IllegalAccessException("param post is null!");
    }
  }

  /**
   * 处理Post请求
   * 
   * @param post
   * @return 网络状态信息
   */
  HttpResponse executePost(HttpPost post)
      throws ClientProtocolException, IOException,
      IllegalAccessException {
    if (post != null) {
      return client.execute(post);
    } else {
      throw new IllegalAccessException("param post is null!");
    }
  }

  /**
   * 使用系统默认信任证书的SSL安全套接字工厂
   */
  static class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Own TLS context, separate from the parent's; both createSocket overrides hand out sockets
     * from it.
     */
    SSLContext sslContext         = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore)
        throws NoSuchAlgorithmException, KeyManagementException,
        KeyStoreException, UnrecoverableKeyException {
      super(truststore);

      // 使用系统默认的信任管理器校验证书
      sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket() throws IOException {
      // Plain entry point for a fresh TLS socket that the caller connects later; the overload
      // below layers TLS over an already connected socket.
      return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
        boolean autoClose) throws IOException, UnknownHostException {
      return sslContext.getSocketFactory().createSocket(socket, host, port,
          autoClose);
    }

  }
}
