/*
 * Builds its single instance in a static initializer, so getInstance needs no locking and does not
 * return null. It shares three executors: one worker running tasks in order, a cached pool growing
 * on demand, and three fixed threads queuing extra tasks.
 */
package com.mivinex.pingke.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

	private static ThreadPoolManager instance = null;
	
	private ExecutorService singleThreadExecutor = null;
	private ExecutorService cachedThreadPool = null;
	private ExecutorService fixedThreadPool = null;
	
	static
	{
		synchronized (ThreadPoolManager.class) {
			if (instance == null) 
			{
				instance = new ThreadPoolManager(); 
			}
		}
	}
	
	private ThreadPoolManager()
	{
		singleThreadExecutor = Executors.newSingleThreadExecutor();
		cachedThreadPool = Executors.newCachedThreadPool();
		fixedThreadPool = Executors.newFixedThreadPool(3);
	}
	
	public static ThreadPoolManager getInstance()
	{
		return instance;
	}
	
	public void executeSingle(Runnable command)
	{
		// submit wraps the task in a discarded Future, so any exception it throws is held there
		// unreported.
		singleThreadExecutor.submit(command);
	}
	
	public void executeCached(Runnable command)
	{
		cachedThreadPool.submit(command);
	}
	
	public void executeFixed(Runnable command)
	{
		fixedThreadPool.submit(command);
	}
}
