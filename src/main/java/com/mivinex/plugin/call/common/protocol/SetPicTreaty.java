/*
 * Submits the chosen avatar: submit posts UK, UKT, TXT and IMGURL as a form to the avatar URL
 * ending in the image id. parseSubmit logs the raw reply and reads RC and VER into a CallShowData,
 * and submit returns null if the request throws.
 */
package com.mivinex.plugin.call.common.protocol;

import android.text.TextUtils;

import com.mivinex.plugin.call.common.UrlConfig;
import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.http.HttpManager;
import com.mivinex.plugin.call.model.vo.CallShowData;
import com.mivinex.plugin.call.model.vo.CallShowDataInfo;
import com.mivinex.plugin.call.model.vo.RequestParseInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPicTreaty {
	public CallShowData submit(RequestParseInfo mInfo){
		CallShowData result = null;
		try {
			Map<String,String> params = new HashMap<String,String>();
			params.put("UK", mInfo.uk);
			params.put("UKT", String.valueOf(mInfo.ukt));
			params.put("TXT", mInfo.txt);
			params.put("IMGURL", mInfo.imgUrl);
			
			String url = UrlConfig.avatarUrl+mInfo.imgId;
			String response = HttpManager.getInstance().postForm(url,params);
			result = parseSubmit(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public CallShowData parseSubmit(String response){
		Logger.info("call","SetPicTreaty, content : "+response);
		// Built before the checks, so an empty reply returns null while malformed JSON returns
		// this object with nothing set.
		CallShowData result = new CallShowData();
		if(TextUtils.isEmpty(response)){
			return null;
		}
		
		try {
			JSONObject jsonObj = new JSONObject(response);	
			result.setResponseCode(jsonObj.optInt("RC"));
			CallShowDataInfo dataInfo = new CallShowDataInfo();
			dataInfo.setVersion(jsonObj.optString("VER"));
			result.addInfo(dataInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
