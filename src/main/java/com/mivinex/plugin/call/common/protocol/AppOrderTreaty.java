/*
 * Looks up the display priority of one app: fetchAppOrder appends the request's app package to the
 * plugin URL and fetches the reply text. parseAppOrder then reads APPID and ORDER into a
 * ShowPriorityInfo, and either step yields null on failure.
 */
package com.mivinex.plugin.call.common.protocol;

import android.text.TextUtils;

import com.mivinex.plugin.call.common.UrlConfig;
import com.mivinex.plugin.call.common.http.HttpManager;
import com.mivinex.plugin.call.model.vo.RequestParseInfo;
import com.mivinex.plugin.call.model.vo.ShowPriorityInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOrderTreaty {
	public ShowPriorityInfo fetchAppOrder(RequestParseInfo mInfo){
		ShowPriorityInfo result = null;
		try {
			String url = UrlConfig.pluginUrl + mInfo.appPack;
			String response = HttpManager.getInstance().fetchText(url);
			result = parseAppOrder(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/***
	 * {"APPID":callshow_name, "ORDER":float_num}
	 * @param response
	 * @return
	 */
	public ShowPriorityInfo parseAppOrder(String response){
		ShowPriorityInfo result = null;
		try {
			if(TextUtils.isEmpty(response)){
				return null;
			}
			
			ShowPriorityInfo info = new ShowPriorityInfo();
			JSONObject jObj = new JSONObject(response);
			info.appId = jObj.optString("APPID");
			// A missing or non-numeric ORDER makes optDouble return NaN, which stays NaN after the
			// float cast.
			info.appPriority = (float)jObj.optDouble("ORDER");
			result = info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
