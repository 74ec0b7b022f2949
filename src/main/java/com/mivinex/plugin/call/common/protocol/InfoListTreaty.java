/*
 * Fetches call-show data for a phone number as a list: fetchResult sends UK, UKT, VER and RES to
 * the call-shows URL ending in the number. parseResult turns each element of the INFO array into a
 * CallShowDataInfo and adds it to a CallShowData that also carries the RC response code.
 * fetchResult returns null on any exception.
 */
package com.mivinex.plugin.call.common.protocol;

import android.text.TextUtils;

import com.mivinex.plugin.call.common.UrlConfig;
import com.mivinex.plugin.call.common.http.HttpManager;
import com.mivinex.plugin.call.model.vo.CallShowData;
import com.mivinex.plugin.call.model.vo.CallShowDataInfo;
import com.mivinex.plugin.call.model.vo.RequestParseInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoListTreaty {

	public CallShowData fetchResult(RequestParseInfo mInfo){
		CallShowData result = null;
		try {
			Map<String,String> params = new HashMap<String,String>();
			params.put("UK", mInfo.uk);
			params.put("UKT", String.valueOf(mInfo.ukt));
			params.put("VER", String.valueOf(mInfo.ver));
			params.put("RES", mInfo.res);
			String url = UrlConfig.callshowsUrl + mInfo.oph;
			String response = HttpManager.getInstance().fetchWithParams(url,params);
			result = parseResult(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	public CallShowData parseResult(String response){
		CallShowData result = null;
		try {
			if(TextUtils.isEmpty(response)){
				return null;
			}
			
			// Created before parsing, so a JSON error partway through returns this object with
			// whatever was added so far; only an empty response returns null.
			result = new CallShowData();
			
			JSONObject jsonObj = new JSONObject(response);

			if (jsonObj != null) {
				result.setResponseCode(jsonObj.optInt("RC"));
				if(jsonObj.has("INFO")){
					JSONArray showJsonArr = jsonObj.getJSONArray("INFO");
					// Each entry also carries its own OPH number, and ADVURL is stored exactly as
					// received.
					for (int i = 0; i < showJsonArr.length(); i++) {
						JSONObject show = showJsonArr.getJSONObject(i);
						if(show != null){
							CallShowDataInfo callShowDataInfo = new CallShowDataInfo();
							callShowDataInfo.setVersion((show.optString("VER"))); //最新版本号
							callShowDataInfo.setImgUrl(show.optString("IMGURL")); //最新图片URL地址
							callShowDataInfo.setImgId(show.optString("IMGID")); //最新图片imgId
							callShowDataInfo.setTxt(show.optString("TXT")); //最新描述
							callShowDataInfo.setExtraPhone(show.optString("ADVPH"));
							callShowDataInfo.setExtraUrl(show.optString("ADVURL"));
							callShowDataInfo.setPhone(show.optString("OPH"));
							result.addInfo(callShowDataInfo);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
