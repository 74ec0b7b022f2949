/*
 * Listener for the ware-id sync. On error it logs and re-issues the same h.a call with itself as
 * the listener. On success it logs the name and amount and resets the shared retry counter.
 */
package com.mivinex.pingke.module.dianle;

import android.content.Context;

import com.prirara.g;
import com.prirara.h;
import com.mivinex.pingke.common.log.Logger;

class SyncListener implements g {

	private final Context context;

	private final int waresId;

	SyncListener(Context context, int waresId) {
		this.context = context;
		this.waresId = waresId;
	}

	@Override
	public void a(String error) {
		Logger.warn(DianleSdk.TAG, "dianle money syn error==>" + error);
		Logger.warn(DianleSdk.TAG, "dianle money syn retryCount==>" + DianleSdk.retryCount);

		// With retryCount starting at 0, the first and second errors retry and the third stops,
		// because the count then equals 2.
		if (DianleSdk.retryCount < 2) {
			DianleSdk.retryCount++;
			h.a(context, waresId, this);
		}

	}

	@Override
	public void a(String name, long pointNum) {
		Logger.verbose(DianleSdk.TAG, "name==>" + name);
		Logger.verbose(DianleSdk.TAG, "amount==>" + pointNum);

		DianleSdk.retryCount = 0;
	}

}
