/*
 * A lazily created singleton with two pools. A single-thread executor runs serial tasks one at a
 * time in submission order, and a cached pool runs parallel tasks at once, adding threads as
 * needed. The Futures from submit are discarded, so exceptions thrown inside tasks are not
 * reported.
 */
package com.mivinex.plugin.call.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

	private static TaskExecutor instance;
	private ExecutorService serialExecutor;
	private ExecutorService parallelExecutor;
	private TaskExecutor() {
		serialExecutor = Executors.newSingleThreadExecutor();
		parallelExecutor = Executors.newCachedThreadPool();
	}
	
	public synchronized static TaskExecutor getInstance() {
		if(instance==null) {
			instance = new TaskExecutor();
		}
		return instance;
	}
	
	public void executeSerial(Runnable command) {
		serialExecutor.submit(command);
	}
	
	public void executeParallel(Runnable command){
		parallelExecutor.submit(command);
	}
	
	
	
}
