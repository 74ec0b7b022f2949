/*
 * Packet whose DATA section is whatever object setData last stored, or null if it was never
 * called.
 */
package com.mivinex.pingke.statistics.packet;

import android.content.Context;

public class ContentPacket extends Packet {

	private Object data = null;
	
    public ContentPacket(Context context,short packetId) {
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
