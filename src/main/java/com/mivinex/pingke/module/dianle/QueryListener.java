package com.mivinex.pingke.module.dianle;

import android.content.Context;

import com.prirara.e;

class QueryListener implements e {
	
	private final Context context;
	
	QueryListener(Context context) {
		this.context = context;
	}

    @Override
    public void a(String arg0) {		
	}

    @Override
    public void a(String arg0, long arg1) {
        DianleSdk.awardPoints(context, (int)arg1, new AwardListener(this));
	}
	
}
