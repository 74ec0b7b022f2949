/*
 * Builds HttpGet and HttpPost objects for HttpManager without sending them. buildPost and
 * buildGetWithHeaders create the request and copy headers onto it. The form, multipart and JSON
 * builders start from buildPost and then attach a body. buildGetWithParams folds parameters into
 * the query string before calling buildGetWithHeaders. Every builder returns null for a null or
 * empty URL. When building the body fails on an encoding or part error, the error is printed and
 * the request is returned without a body.
 */
package com.mivinex.plugin.call.common.http;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.mivinex.plugin.call.common.log.Logger;

/*
 * 网络协议构造工具
 */
public final class HttpHelper {

	/*
	 * 构造Get对象
	 */
	public static HttpGet buildGet(String url){
		// Returns null rather than throwing for an empty URL; HttpClientHolder.executeGet then
		// rejects the null.
		HttpGet get = null;
		if (!TextUtils.isEmpty(url)) {
			get = new HttpGet(url);
			Logger.debug(HttpHelper.class.getSimpleName(), "================build get=================>");
			Logger.debug(HttpHelper.class.getSimpleName(), "url:"+url);
		}
		return get;
	}

	/*
	 * 构造Post对象
	 */
	public static HttpPost buildPost(String url,Map<String, String> headers) {
		HttpPost post = null;
		if (!TextUtils.isEmpty(url)) {
			post = new HttpPost(url);
			Logger.debug(HttpHelper.class.getSimpleName(), "================build req=================>");
			Logger.debug(HttpHelper.class.getSimpleName(), "url:"+url);
			if (headers != null) {
				// Each map entry becomes one added header; addHeader appends, so a key repeated
				// with different case yields two headers.
				for (String key : headers.keySet())
					post.addHeader(key, headers.get(key));
			}
		}
		return post;
	}

	/**
	 * 构造postForm
	 * 
	 * @param url
	 *            请求地址
	 * @param headers
	 *            请求头
	 * @param values
	 *            参数
	 * @return 总的HttpPost 对象
	 */
	public static HttpPost buildPostForm(String url,Map<String, String> headers,Map<String, String> values) {
		HttpPost post = buildPost(url, headers);
		if (post != null && values != null) {
			// The map's iteration order decides field order in the body; for an ordered map {a=1,
			// b=x y} the body reads "a=1&b=x+y".
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			for (String key : values.keySet())
				postData.add(new BasicNameValuePair(key, values.get(key)));
			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(postData,
						"utf-8");
				try {
					// Logging reads the whole entity as a string; UrlEncodedFormEntity is a
					// StringEntity and so repeatable, so the same body can still be sent
					// afterwards.
					Logger.debug(HttpHelper.class.getSimpleName(), "entity:" + EntityUtils.toString(entity));
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				post.setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return post;
	}

	/**
	 * 构造Post表单，包含上传文件
	 * 
	 * @param params
	 *            表单内容
	 * @return HttpPost对象
	 */
	public static HttpPost buildPostFile(String url,Map<String, String> headers,
			Map<String, String> params, File file) {
		HttpPost post = buildPost(url, headers);
		// Without a file no multipart body is attached, even when params are given, and the post
		// goes out empty.
		if (post != null && file != null) {
			Logger.info(HttpHelper.class.getSimpleName(), "file path:"
					+ file.getAbsolutePath());
			Charset charset = Charset.forName("utf-8");
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				if (params != null) {
					for (String key : params.keySet()) {
						entity.addPart(key, new StringBody(params.get(key),
								charset));
					}
				}
				// The file always goes into a part named "File" after the text fields; a text
				// field also named "File" is sent alongside it, not replaced.
				entity.addPart("File", new FileBody(file));
				post.setEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return post;
	}

	/** 构造Post对象，请求体为Json字符串对象 */
	public static HttpPost buildPostJson(String url,Map<String, String> headers,JSONObject json) {
		HttpPost post = buildPost(url, headers);
		if (post != null && json != null) {
			StringEntity body = null;
			try {
				// Sends the compact JSON text as UTF-8. The entity's own content type is
				// text/plain, but a Content-Type passed in headers is already on the request and
				// so takes precedence.
				body = new StringEntity(json.toString(),"utf-8");
				post.setEntity(body);
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		}
		return post;
	}

	/*
	 * 构造Get对象
	 */
	public static HttpGet buildGetWithHeaders(String url,Map<String, String> headers) throws URISyntaxException {
		HttpGet get = null;
		if (!TextUtils.isEmpty(url)) {
			get = new HttpGet(url);
			Logger.debug(HttpHelper.class.getSimpleName(), "================build get=================>");
			Logger.debug(HttpHelper.class.getSimpleName(), "url:"+url);
			if (headers != null) {
				for (String key : headers.keySet())
					get.addHeader(key, headers.get(key));
			}
		}
		return get;
	}
	
	/**
	 * 构造Get对象，参数拼接到url之后
	 * @param url
	 * @param headers
	 * @param values
	 * @return
	 */
	public static HttpGet buildGetWithParams(String url, Map<String, String> headers,Map<String, String> values) throws URISyntaxException {
		HttpGet get = null;
		// An empty URL stops here, before appendQuery, and returns null.
		if(TextUtils.isEmpty(url)){
			return get;
		}
		
		if (values != null) {
			try {
				// If encoding throws, the URL is used unchanged, without the parameters.
				url = appendQuery(url, values);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		get = buildGetWithHeaders(url, headers);
		return get;
	}

	private static String appendQuery(String url, Map<String, String> values)
			throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder(url);
		builder.append('?');
		for (Map.Entry<String, String> entry : values.entrySet()) {
			builder.append(entry.getKey()).append('=')
					.append(URLEncoder.encode(entry.getValue(), "utf-8"))
					.append('&');
		}
		// 去掉末尾多余的'&'，参数为空时去掉'?'
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}
}
