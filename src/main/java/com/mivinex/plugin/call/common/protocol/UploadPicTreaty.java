/*
 * Uploads a local image file and reads back where it was stored: fetchUploadPic sends the file at
 * imgPath to the upload URL, adding MID only when one is set. parseUploadPic maps the JSON reply
 * into an AppEntry, and both steps log or print failures and return null.
 */
package com.mivinex.plugin.call.common.protocol;

import android.text.TextUtils;

import com.mivinex.plugin.call.common.UrlConfig;
import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.http.HttpManager;
import com.mivinex.plugin.call.model.vo.AppEntry;
import com.mivinex.plugin.call.model.vo.RequestParseInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadPicTreaty {
	public AppEntry fetchUploadPic(RequestParseInfo mInfo){
		AppEntry result = null;
		try {
			// Stays null when there is no MID, and that null map is what uploadFile receives.
			Map<String,String> params = null;
			if(!TextUtils.isEmpty(mInfo.mId)){
				params = new HashMap<String,String>();
				params.put("MID", mInfo.mId);
			}
			String response = HttpManager.getInstance().uploadFile(UrlConfig.uploadUrl, mInfo.imgPath,params);
			Logger.info("call","UploadPicTreaty->getData, content : "+response);
			result = parseUploadPic(response);
		} catch (Exception e) {
			Logger.error("call","UploadPicTreaty->getData, e : "+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	public AppEntry parseUploadPic(String response){
		AppEntry result = null;
		if(TextUtils.isEmpty(response)){
			return null;
		}
		try {
			AppEntry entry = new AppEntry();
			JSONObject jsonObj = new JSONObject(response);

			if (jsonObj != null) {
				// RC goes into sortOrder, IMGID into packageName, IMGURL into label and IMGHOST
				// into iconPath.
				entry.sortOrder = jsonObj.optInt("RC");
				entry.packageName = jsonObj.optString("IMGID");
				entry.label = jsonObj.optString("IMGURL");
				entry.iconPath = jsonObj.optString("IMGHOST");
			}
			result = entry;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
