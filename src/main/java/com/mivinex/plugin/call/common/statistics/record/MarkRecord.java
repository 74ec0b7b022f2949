/*
 * Mark record holding a settable payload that starts as null, which leaves DATA out of the JSON
 * until setData is called.
 */
package com.mivinex.plugin.call.common.statistics.record;

import android.content.Context;

public class MarkRecord extends BaseRecord {
	private Object data = null;

	public MarkRecord(Context context, short type) {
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
