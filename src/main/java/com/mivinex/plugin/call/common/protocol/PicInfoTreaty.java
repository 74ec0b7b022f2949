/*
 * Reads a user's avatar record: fetchPicInfo requests the avatar URL ending in the UK value, with
 * VER as a parameter. parsePicInfo fills a CallShowData with RC and, when present, one info from
 * INFO holding IMGID, IMGURL, TXT and VER.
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

public class PicInfoTreaty {

	public CallShowData fetchPicInfo(RequestParseInfo mInfo){
		CallShowData result = null;
		try {
			String url = UrlConfig.avatarUrl + mInfo.uk;
			Map<String,String> params = new HashMap<String,String>();
			params.put("VER", mInfo.ver);
			
			String response = HttpManager.getInstance().fetchWithParams(url,params);
			result = parsePicInfo(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	public CallShowData parsePicInfo(String response){
		CallShowData result = null;
		try {
			if(TextUtils.isEmpty(response)){
				return null;
			}
			
			CallShowData data = new CallShowData();
			JSONObject jo = new JSONObject(response);
			// A reply without INFO still yields a result carrying just the response code.
			data.setResponseCode(jo.optInt("RC"));
			if(jo.has("INFO")){
				JSONObject infoObj = jo.getJSONObject("INFO");
				if(infoObj != null){
					CallShowDataInfo dataInfo = new CallShowDataInfo();
					dataInfo.setImgId(infoObj.optString("IMGID"));
					dataInfo.setImgUrl(infoObj.optString("IMGURL"));
					dataInfo.setTxt(infoObj.optString("TXT"));
					dataInfo.setVersion(infoObj.optString("VER"));
					data.addInfo(dataInfo);
				}
			}
			// Assigned only after parsing succeeds, so malformed JSON or a non-object INFO makes
			// the method return null.
			result = data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
