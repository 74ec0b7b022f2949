/*
 * Resolves an area from location data: fetchArea builds a URL ending in longitude/latitude and
 * sends MCC, MNC, LAC, CID, UK and UKT as parameters. parseArea turns the JSON reply into a
 * KeyValue, and any exception in either step is printed and yields null.
 */
package com.mivinex.plugin.call.common.protocol;

import android.text.TextUtils;

import com.mivinex.plugin.call.common.UrlConfig;
import com.mivinex.plugin.call.common.http.HttpManager;
import com.mivinex.plugin.call.model.vo.KeyValue;
import com.mivinex.plugin.call.model.vo.RequestParseInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaTreaty {
	public KeyValue fetchArea(RequestParseInfo mInfo){
		KeyValue result = null;
		try {
			String serverUrl = UrlConfig.locationUrl + mInfo.longitude +"/"+mInfo.latitude;
			Map<String,String> params = new HashMap<String,String>();
			// Appending "" converts each field to its string form for the string-only map.
			params.put("MCC", mInfo.mcc+"");
			params.put("MNC", mInfo.mnc+"");
			params.put("LAC", mInfo.lac+"");
			params.put("CID", mInfo.cid+"");
			
			params.put("UK", mInfo.uk+"");
			params.put("UKT", mInfo.ukt+"");
			String response = HttpManager.getInstance().fetchWithParams(serverUrl,params);
			result = parseArea(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * {
	 * 	"AREA_CODE": "1233445",
	 * 	"CITY": "断天涯"
	 *  }
	 * @param response
	 */
	public KeyValue parseArea(String response){
		KeyValue result = null;
		try {
			if(TextUtils.isEmpty(response)){
				return null;
			}
			JSONObject jsonObj = new JSONObject(response);

			if (jsonObj != null) {
				result = new KeyValue();
				// CITY becomes the key and AREA_CODE the value, so callers read the city from key;
				// a missing field gives an empty string.
				result.value = jsonObj.optString("AREA_CODE");
				result.key = jsonObj.optString("CITY");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
