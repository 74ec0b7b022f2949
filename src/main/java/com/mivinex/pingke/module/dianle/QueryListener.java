/*
 * When the query reports a points value, passes it to DianleSdk.awardPoints with a new
 * AwardListener; errors are ignored.
 */
package com.mivinex.pingke.module.dianle;

import android.content.Context;

import com.prirara.e;

class QueryListener implements e {
	
	private final Context context;
	
	QueryListener(Context context) {
		this.context = context;
	}

    @Override
    public void a(String error) {		
	}

    @Override
    public void a(String name, long points) {
        // Narrowing cast: a points value above Integer.MAX_VALUE wraps to a different int.
        DianleSdk.awardPoints(context, (int)points, new AwardListener(this));
	}
	
}
