/*
 * Fetches the current call show for one phone number: fetchResult sends UK, UKT, VER and RES to
 * the call-show URL ending in the number. parseResult reads RC and the single INFO object into a
 * CallShowData, and fetchResult returns null if anything throws.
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

import org.json.JSONException;
import org.json.JSONObject;

public class InfoTreaty {

	public CallShowData fetchResult(RequestParseInfo mInfo){
		CallShowData result = null;
		try {
			Map<String,String> params = new HashMap<String,String>();
			params.put("UK", mInfo.uk);
			params.put("UKT", String.valueOf(mInfo.ukt));
			params.put("VER", String.valueOf(mInfo.ver));
			params.put("RES", mInfo.res);
			String url = UrlConfig.callshowUrl + mInfo.oph;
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
			
			// An empty response returns null, but a JSON error after this point returns this
			// object, possibly without info.
			result = new CallShowData();
			
			JSONObject jsonObj = new JSONObject(response);

			if (jsonObj != null) {
				result.setResponseCode(jsonObj.optInt("RC"));
				if(jsonObj.has("INFO")){
					CallShowDataInfo callShowDataInfo = new CallShowDataInfo();
					// getJSONObject throws if INFO is not an object, which ends parsing with no
					// info added.
					JSONObject show = jsonObj.getJSONObject("INFO");
					if(show != null){
						callShowDataInfo.setVersion((show.optString("VER"))); //最新版本号
						callShowDataInfo.setImgUrl(show.optString("IMGURL")); //最新图片URL地址
						callShowDataInfo.setImgId(show.optString("IMGID")); //最新图片imgId
						callShowDataInfo.setTxt(show.optString("TXT")); //最新描述
						callShowDataInfo.setExtraPhone(show.optString("ADVPH"));
						String extraUrl = show.optString("ADVURL");
						if(!TextUtils.isEmpty(extraUrl.trim()) && !extraUrl.startsWith("http:") && !extraUrl.startsWith("https:")){
							extraUrl = "http://" + extraUrl;
						}
						callShowDataInfo.setExtraUrl(extraUrl);
						result.addInfo(callShowDataInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
