/*
 * Fetches call-show images incrementally by tracking a range of seen image ids. fetchList loads
 * the user's stored range into maxId and minId and posts it with MID and SCALE. parseList widens
 * the range with each IMGID received, then saves it to the LazyVerInfoDao cache and CallSettings
 * for the next request. The id fields persist across calls on one instance.
 */
package com.mivinex.plugin.call.common.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.mivinex.plugin.call.common.UrlConfig;
import com.mivinex.plugin.call.common.http.HttpManager;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.common.util.CallInfoProvider;
import com.mivinex.plugin.call.model.vo.ImageRecord;
import com.mivinex.plugin.call.model.vo.RequestParseInfo;
import com.mivinex.plugin.call.model.vo.TimeRange;
import com.mivinex.plugin.call.records.LazyVerInfoDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取来电秀图片列表
 *
 */
public class ImageListTreaty {
	private LazyVerInfoDao cache;
	/**
	 * -1 means no range yet; parseList treats any value at or below 0 as unset.
	 */
	private long maxId = -1;
	private long minId = -1;
	private Context context;
	public ImageListTreaty(Context ctx) {
		this.context = ctx;
		cache = new LazyVerInfoDao(this.context);
	}
	
	public List<ImageRecord> fetchList(RequestParseInfo mInfo){
		List<ImageRecord> result = null;
		try {
			JSONObject requestJson = new JSONObject();
			
			TimeRange range = cache.queryVersion(CallSettings.getInstance(context).getUserKey());
			if(range != null){
				// duration holds the upper id and end the lower; with no stored range, the
				// previous call's values or -1 are sent.
				maxId = range.duration;
				minId = range.end;
			}
			requestJson.put("MID", CallSettings.getInstance(context).getMid());
			requestJson.put("SCALE", CallInfoProvider.getScale(context));
			requestJson.put("MAXID",maxId);
			requestJson.put("MINID", minId);
			result = parseList(HttpManager.getInstance().postJson(UrlConfig.suitImgUrl,requestJson));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 示例数据：
	 * {
	 * 	"SUCCESS":	true,
	 * 	"IMGLIST":	
	 * 	[
	 * 		{
	 * 			"IMGID":"1474009623586"
	 * 			"IMGURL":"c76662ae94a301e40470ba4f98236945.jpg"				
	 * 		}
	 *   ]
	 * }
	 * @param response
	 */
	public List<ImageRecord> parseList(String response){
		List<ImageRecord> list = null; 
		if(TextUtils.isEmpty(response)){
			return null;
		}
		// Made before parsing, so a malformed or unsuccessful reply yields an empty or partial
		// list, not null.
		list = new ArrayList<ImageRecord>();
		try {
			JSONObject jsonObj = new JSONObject(response);
			
			boolean success = jsonObj.optBoolean("SUCCESS", false);
			if(success){
				JSONArray jsonArr = jsonObj.optJSONArray("IMGLIST");
				if(jsonArr != null && jsonArr.length() > 0){
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject show = jsonArr.getJSONObject(i);
						ImageRecord ir = new ImageRecord();
						ir.time = show.optLong("IMGID");
						ir.name = show.optString("IMGURL");
						list.add(ir);
						// From -1 and -1, ids 5, 3, 9 leave minId 3 and maxId 9.
						if(minId <= 0 || ir.time < minId){
							minId = ir.time;
						}
						if(maxId <= 0 || ir.time > maxId){
							maxId = ir.time;
						}
					}
				}else{
					// An empty or absent IMGLIST stores 0 for both ids.
					minId = 0;
					maxId = 0;
				}
				
				// Skipped if any element fails to parse, because the exception jumps past it.
				cache.updateVersion(CallSettings.getInstance(context).getUserKey(), minId, maxId);
				CallSettings.getInstance(context).setMaxId(maxId);
				CallSettings.getInstance(context).setMinId(minId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
