/*
 * Turns Apache responses into strings and builds GET and POST requests for the networking layer.
 * The builders return null for an empty URL, and the client manager rejects that null when asked
 * to execute it. responseToString reads the body only for status 200. It unzips the body when the
 * Content-Encoding header says gzip, and returns null in every other case.
 */
package com.mivinex.pingke.common.http;

import android.text.TextUtils;

import com.mivinex.pingke.common.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class HttpHelper {

	/** 解析Response **/
	public static String responseToString(final HttpResponse response)
			throws IllegalStateException, IOException {
		// A null response raises an exception rather than returning null, so a caller cannot
		// mistake a missing response for a non-200 one.
		if (response == null) {
			throw new IllegalStateException("response2Str null response");
		}
		Logger.warn("HttpHelper","response2Str start");
		String ret = null;
		HttpEntity entity = null;
		BufferedReader reader = null;
		int statusCode = response.getStatusLine().getStatusCode();
		// Any status other than 200 yields null; the body is only read off, which frees the single
		// pooled connection. Callers then pass null on to the JSON parsers.
		if (statusCode != HttpStatus.SC_OK) {
			Logger.debug("HttpHelper","status:" + statusCode);
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			return ret;
		}
		// A 200 response that carries no entity also yields null.
		entity = response.getEntity();
		if (entity == null) {
			return ret;
		}
		try {
			// The gzip branch joins the lines returned by readLine, so line terminators in the
			// body are dropped; plain bodies read by EntityUtils keep them.
			if (entity.getContentEncoding() != null
					&& entity.getContentEncoding().getValue()
							.equalsIgnoreCase("gzip")) {
				// gzip压缩的流
				reader = new BufferedReader(new InputStreamReader(
						new GZIPInputStream(entity.getContent())));
				StringBuffer sb = new StringBuffer();
				String line = "";
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				ret = sb.toString();
			} else {
				ret = EntityUtils.toString(entity);
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
			throw new IOException(ioex.getMessage());
		} finally {
			if (reader != null) {
				reader.close();
			}
		}

		Logger.debug("HttpHelper","<============recevie ret==============");
		Logger.debug("HttpHelper",ret);
		return ret;
	}

	/** 构建请求 **/
	public static HttpGet buildGet(final String url) {

		HttpGet httpGet = null;
		// TextUtils.isEmpty treats null and "" alike, so both give a null request.
		if (TextUtils.isEmpty(url)) {
			return httpGet;
		}
		httpGet = new HttpGet(url);
		Logger.verbose("HttpHelper","================build get=================>");
		Logger.verbose("HttpHelper","url:" + url);
		return httpGet;
	}

	public static HttpPost buildPost(final String url,
			final Map<String, String> headerParam) {

		HttpPost req = null;
		// 检查请求地址
		if (TextUtils.isEmpty(url)) {
			return req;
		}
		req = new HttpPost(url);
		Logger.debug("HttpHelper","================build req=================>");
		Logger.debug("HttpHelper","url:" + url);
		if (headerParam != null) {
			// addHeader appends, so each map entry becomes its own header; a null map sends none.
			for (String key : headerParam.keySet()) {
				req.addHeader(key, headerParam.get(key));
			}
		}

		return req;
	}

	public static HttpPost buildPost(final String url,
			final Map<String, String> headerParam, final JSONObject json) {
		// Null here means the URL was empty; no body is attached and the caller gets null.
		HttpPost post = buildPost(url, headerParam);
		if (post == null) {
			return post;
		}

		// 检查提交内容
		if (json != null) {
			try {
				Logger.debug("HttpHelper","entity:" + json.toString());
				// The JSON text is sent as a UTF-8 string entity; if the charset is rejected, the
				// exception is logged and the post is returned without a body.
				StringEntity postContent = new StringEntity(json.toString(),
						"utf-8");
				post.setEntity(postContent);
			} catch (java.nio.charset.UnsupportedCharsetException uex) {
				uex.printStackTrace();
			}
		}
		return post;
	}

}
