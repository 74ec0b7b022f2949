/*
 * Builds the DATA section for a device report: a one-element JSON array holding an object with the
 * DeviceInfo unique id, app version code and name, and the SDK version from AppConfig.
 */
package com.mivinex.pingke.statistics.packet;

import android.content.Context;

import com.mivinex.pingke.statistics.common.AppConfig;
import com.mivinex.pingke.statistics.common.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端信息
 */
public class DeviceInfoPacket extends Packet {

	public DeviceInfoPacket(Context context,short packetId) {
	    super(context,packetId);
	}
	
	@Override
	protected Object buildData() {
		JSONObject js = null;
		try {
			js = new JSONObject();
			js.put("CT", 0);
			js.put("IMSI", DeviceInfo.getUniqueId(context));
			js.put("CVC", DeviceInfo.getVersionCode(context));
            js.put("CVN", DeviceInfo.getVersionName(context));
            js.put("SDKV", AppConfig.sdkVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The object is wrapped in an array, the same shape as the DATA arrays that LogFileSender
		// reads from its log files.
		JSONArray buf = new JSONArray();
		buf.put(js);
		
		return buf;
	}

}
