/*
 * Base of every outgoing message: toJson wraps the subclass's buildData result in an envelope with
 * the packet id, the app key, the send time and a sign derived from that time.
 */
package com.mivinex.pingke.statistics.packet;

import android.content.Context;

import com.mivinex.pingke.statistics.common.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯包结构 
 */
public abstract class Packet {
	
    protected Context context;
	protected short packetId;

	protected Packet(Context context, short packetId) {
        this.context = context;
		this.packetId = packetId;
	}
	
	protected abstract Object buildData();

	/**
	 * 转成json格式
	 */
	public JSONObject toJson() {		
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("FID", this.packetId);
			jsonObject.put("AK", DeviceInfo.getAppKey(context));
			// One timestamp is read once and feeds both TM and buildSign, so the two fields always
			// match.
			long ts = System.currentTimeMillis();
            jsonObject.put("TM", ts);
            jsonObject.put("IDM", DeviceInfo.buildSign(ts));
            jsonObject.put("DATA", buildData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}

}
