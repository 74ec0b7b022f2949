/*
 * Event record whose payload is whatever setData last stored, and null until setData is called, so
 * toJson omits DATA.
 */
package com.mivinex.plugin.call.common.statistics.record;

import android.content.Context;

public class EventRecord extends BaseRecord {
	private Object data;

	public EventRecord(Context context, short type) {

		super(context, type);
	}

	@Override
	protected Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
