package com.mivinex.pingke.module.a;

public interface ResultCallback {

	void onSuccess();
	
	void onFailure();
}
