/*
 * Gives callers one-call network operations that return response text or a saved file path, or
 * null on failure. Each method builds its request with HttpHelper, sends it through the shared
 * HttpClientHolder, and reads the body only for status 200. For any other status, or any
 * exception, it aborts the request, which frees the holder's single pooled connection. Exceptions
 * are printed, not thrown, so a bad URL, a network error and a non-200 reply all look the same to
 * the caller. getInstance lazily creates one manager and, through it, the holder and client.
 */
package com.mivinex.plugin.call.common.http;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.mivinex.plugin.call.common.log.Logger;

/**
 * 网络请求的逻辑模块
 */
public final class HttpManager {
	
	private static HttpManager instance = null;
	
	private HttpClientHolder clientHolder = null;
	
	private HttpManager(){
		clientHolder = HttpClientHolder.getInstance();
	}
	
	/**
	 * The outer test skips locking once the instance is set; the inner test stops two threads that
	 * both saw null from each creating a manager.
	 */
	public static HttpManager getInstance() {
		if (instance == null) {
			synchronized (HttpManager.class) {
				if (instance == null) {
					instance = new HttpManager();
				}
			}
		}
		return instance;
	}

	/** 发起Get请求，获取网络文本内容，如html 或json数据 */
	public String fetchText(String url) {
		HttpGet get = null;
		try {
			get = HttpHelper.buildGet(url);
			// A null get from an empty URL makes executeGet throw, and the catch turns that into
			// null.
			HttpResponse response = clientHolder.executeGet(get);
			int state = response.getStatusLine().getStatusCode();
			Logger.debug(HttpManager.class.getSimpleName(), "getStatusCode()==>" + state);
			if (state == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				// Reading the entity to its end also returns the connection to the
				// single-connection pool. The text is decoded with the charset from Content-Type,
				// or ISO-8859-1 when none is given.
				String content = EntityUtils.toString(entity);
				Logger.debug(HttpManager.class.getSimpleName(), "content==>" + content);
				return content;
			} else {
				// Without abort the unread response holds the only connection, and the next
				// request waits up to 60 s for it.
				if (get != null)
					get.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (get != null)
				get.abort();
		}
		return null;
	}

	/**
	 * post上传文件，返回服务器返回的文本，若返回为空，上传失败
	 * 
	 * @param url
	 *            服务器地址
	 * @param file
	 *            本地地址
	 * @param params
	 *            请求表单参数
	 * @return 上传成功===服务器返回的文本，否则为null
	 */
	public String uploadFile(String url, String file,
			Map<String, String> params) {
		HttpPost req = null;
		try {
			// A null path makes new File throw, and a missing file fails once the body is written;
			// both end in the catch and a null result.
			req = HttpHelper.buildPostFile(url, null,params, new File(file));
			HttpResponse response = clientHolder
					.executePost(req);
			int state = response.getStatusLine().getStatusCode();
			if (state == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				String content = EntityUtils.toString(entity);
				Logger.debug(HttpManager.class.getSimpleName(), "content==>" + content);
				return content;
			} else {
				if (req != null)
					req.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (req != null)
				req.abort();
		}
		return null;
	}

	/**
	 * 发起Get请求，获取网络文本内容，适用于动态接口地址
	 * 
	 * @param url
	 * @param params
	 *            拼接到url之后的参数
	 * @return 请求返回的文本内容
	 */
	public String fetchWithParams(String url, Map<String, String> params) {
		HttpGet get = null;
		try {
			// Null params leave the URL unchanged; an empty map adds nothing either, since
			// appendQuery removes the lone '?'.
			get = HttpHelper.buildGetWithParams(url, null, params);
			HttpResponse response = clientHolder.executeGet(get);
			int state = response.getStatusLine().getStatusCode();
			Logger.debug(HttpManager.class.getSimpleName(), "getStatusCode()==>" + state);
			if (state == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				String content = EntityUtils.toString(entity);
				Logger.debug(HttpManager.class.getSimpleName(), "content==>" + content);
				return content;
			} else {
				if (get != null)
					get.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (get != null)
				get.abort();
		}
		return null;
	}

	/**
	 * Post一个Json数据包，返回处理后的文本结果
	 * 
	 * @param url
	 *            Json处理地址
	 * @param data
	 *            发送的json对象
	 * @return 返回的json文本结果
	 */
	public String postJson(String url, JSONObject data) {
		HttpPost req = null;
		try {
			// Null data builds a post with no body, which is still sent.
			req = HttpHelper.buildPostJson(url, null,data);
			Logger.debug(HttpManager.class.getSimpleName(), "send data==>" + data);
			HttpResponse response = clientHolder.executePost(req);
			int state = response.getStatusLine().getStatusCode();
			Logger.debug(HttpManager.class.getSimpleName(), "state==>" + state);
			if (state == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				String content = EntityUtils.toString(entity);
				Logger.debug(HttpManager.class.getSimpleName(), "content==>" + content);
				return content;
			} else {
				if (req != null)
					req.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (req != null)
				req.abort();
		}
		return null;
	}

	/**
	 * Post一个表单，返回文本结果
	 * 
	 * @param url
	 *            接口地址
	 * @param values
	 *            表单内容
	 * @return 接口返回的文本结果
	 */
	public String postForm(String url, Map<String, String> values) {
		HttpPost req = null;
		try {
			// Null values send a post without a form body; an empty map sends an empty form.
			req = HttpHelper.buildPostForm(url, null,values);
			HttpResponse response = clientHolder.executePost(req);
			int state = response.getStatusLine().getStatusCode();
			if (state == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				String content = EntityUtils.toString(entity);
				Logger.debug(HttpManager.class.getSimpleName(), "content==>" + content);
				return content;
			} else {
				if (req != null)
					req.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (req != null)
				req.abort();
		}
		return null;
	}

	/**
	 * 使用文件名下载，文件名取url最后一个"/"与最后一个"."之间的部分
	 * eg:http://www.baidu.com/xxx/a.txt,folderpath为/sdcard,则最终存储地址为
	 * /sdcard/a
	 * 
	 * @param url
	 *            下载地址
	 * @param folderpath
	 *            文件夹地址
	 * @return 存储成功后文件本地地址，失败为null
	 */
	public String downloadFile(String url, String folderpath) {
		// Stays null unless the download completes and passes the length check; the cleanup after
		// the try deletes the file whenever it is still empty.
		String result = null;
		HttpGet req = null;
		File file = null;
		try {
			if (TextUtils.isEmpty(url) || TextUtils.isEmpty(folderpath))
				return result;
			File folder = new File(folderpath);
			if (folder != null && !folder.isDirectory())
				folder.mkdirs();
			String filename = url.substring(url.lastIndexOf("/") + 1,
					url.lastIndexOf("."));
			file = new File(folder, filename);
			// An existing file with that name counts as already downloaded and is returned without
			// any request, whatever its contents.
			if (file != null && file.isFile())
				return file.getAbsolutePath();

			req = HttpHelper.buildGet(url);
			HttpResponse response = clientHolder.executeGet(req);
			int state = response.getStatusLine().getStatusCode();
			Logger.debug(HttpManager.class.getSimpleName(), "statusCode==>" + state);
			if (state == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				// -1 when the server sends no Content-Length, which skips the size check later.
				long length = entity.getContentLength();
				InputStream is = null;
				if (entity != null) {
					Header header = response.getFirstHeader("Content-Encoding");
					if (header != null
							&& header.getValue().equalsIgnoreCase("gzip")) {
						is = new GZIPInputStream(entity.getContent());
						// Content-Length counts the compressed bytes, not the decoded file
						length = -1;
					} else {
						is = entity.getContent();
					}
				}
				BufferedInputStream bis = new BufferedInputStream(is);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file));
				// Copies in 2048-byte chunks until read reports end of stream.
				byte[] buffer = new byte[2048];
				int len;
				while ((len = bis.read(buffer)) > 0) {
					bos.write(buffer, 0, len);
				}
				if (bos != null)
					bos.close();
				if (bis != null)
					bis.close();
				if (is != null)
					is.close();
				// 下载的大小与Content-Length不一致时视为失败 (no length given: not checked)
				if (length >= 0 && file.length() != length) {
					// Example: Content-Length 5000 but only 4096 bytes written, so the file is
					// deleted and null is returned.
					file.delete();
				} else {
					result = file.getAbsolutePath();
				}
			} else {
				if (req != null)
					req.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (req != null)
				req.abort();
		}
		// Reached only when the try falls through, since the early returns skip it; this removes a
		// file left partly written by an exception during the copy.
		if (file != null && TextUtils.isEmpty(result)) {
			file.delete();
		}
		return result;
	}
}
