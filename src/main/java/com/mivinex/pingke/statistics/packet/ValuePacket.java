/*
 * Packet whose DATA is the object last passed to setData; LogFileSender uses it to carry a log
 * file's JSON array.
 */
package com.mivinex.pingke.statistics.packet;

import android.content.Context;

public class ValuePacket extends Packet {

	private Object data = null;
	
    public ValuePacket(Context context,short packetId) {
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
