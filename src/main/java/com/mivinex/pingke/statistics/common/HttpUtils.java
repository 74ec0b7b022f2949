/*
 * Posts statistics to the server with Apache HttpClient and folds every outcome into a SendResult.
 * On HTTP 200 the result is a success whose message is the URL-decoded body. Any other status
 * gives a failure with an empty message. An exception gives a failure whose message is JSON of the
 * form {"err": exception text}. postGzipData compresses the body through GzipUtils; postJson sends
 * plain JSON with optional headers.
 */
package com.mivinex.pingke.statistics.common;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.statistics.packet.SendResult;

public class HttpUtils {
	
	/**
	 * Used only for the postJson body; the gzip path uses ISO-8859-1 instead.
	 */
	public static String charset = "UTF-8";	
	
	public static SendResult postGzipData(String url, String data) {
		String returnStr = "";
		SendResult result =new SendResult();
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(url);
		try {					
			// compress gives the gzip bytes as ISO-8859-1 chars, so that charset sends the bytes as they are
			StringEntity entity = new StringEntity(GzipUtils.compress(data),"ISO-8859-1");
			Logger.debug("berry","url==>"+url);
			Logger.debug("berry", "request data==>" + data);
			request.setEntity(entity);
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			Logger.debug("berry","response status==>"+status);
			switch(status) {
				case HttpStatus.SC_OK: {
					returnStr = EntityUtils.toString(response.getEntity());
					// The one-argument decode uses the platform default encoding and turns '+'
					// into a space: "a%20b+c" becomes "a b c".
					returnStr = URLDecoder.decode(returnStr);
					result.setSuccess(true);
					result.setMessage(returnStr);
				} break;
				// Only 200 counts as success; other 2xx codes such as 204 fall here as failures.
				default: {
					result.setSuccess(false);
					result.setMessage("");
				} break;
			}
			Logger.debug("berry","response content==>"+returnStr);
		} catch (Exception e) {
			// Callers can tell errors apart by the message: empty means a non-200 status, while
			// JSON with "err" means a thrown exception.
			JSONObject mainJson = new JSONObject();
			try {
				mainJson.put("err", e.toString());			
				String errString =mainJson.toString();
				result.setSuccess(false);
				result.setMessage(errString);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		} 

		return result;
	}
	public static SendResult postJson(String url, Map<String,String> headerMap,JSONObject json) {
		SendResult result =null;
		// An empty URL returns null instead of a failed SendResult, so callers must check for
		// null.
		if(TextUtils.isEmpty(url)){
			return result;
		}
		result =new SendResult();
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(url);
		try {
			StringEntity entity = new StringEntity(json.toString(), charset);
			Logger.debug("berry", "url==>" + url);
			Logger.debug("berry", "data==>" + json);
			request.setEntity(entity);
			// A null header map is allowed and simply sends no extra headers.
			if(null!=headerMap){
				Set<String> keys= headerMap.keySet();
				for(String key:keys){
					request.addHeader(key, headerMap.get(key));
				}
			}
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			switch(status) {
				case HttpStatus.SC_OK: {
					String returnStr = EntityUtils.toString(response.getEntity());
					Logger.debug("berry", "returnXML==>" + returnStr);
					returnStr = URLDecoder.decode(returnStr);
					result.setSuccess(true);
					result.setMessage(returnStr);
				} break;
				default: {
					result.setSuccess(false);
					result.setMessage("");
				} break;
			}
		} catch (Exception e) {
			JSONObject mainJson = new JSONObject();
			try {
				mainJson.put("err", e.toString());			
				String errString =mainJson.toString();
				result.setSuccess(false);
				result.setMessage(errString);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

}
