/*
 * Carries a caller-supplied object as the packet's DATA section; buildData returns what setData
 * last stored, or null before any call.
 */
package com.mivinex.pingke.statistics.packet;

import android.content.Context;

/**
 *  Packet 数据包
 */
public class DataPacket extends Packet {

	private Object data = null;
	
    public DataPacket(Context context,short packetId) {
        super(context,packetId);
    }
    
	@Override
	protected Object buildData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
