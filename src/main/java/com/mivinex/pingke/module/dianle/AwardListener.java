/*
 * Award callback that keeps the QueryListener that created it; both of its callback methods do
 * nothing.
 */
package com.mivinex.pingke.module.dianle;

import com.prirara.f;

class AwardListener implements f {
	
	final QueryListener queryListener;

	AwardListener(QueryListener queryListener) {
		this.queryListener = queryListener;
	}
	
	@Override
	public void a(long result) {

	}

	@Override
	public void a(String errorStr) {
		
	}
	
}
