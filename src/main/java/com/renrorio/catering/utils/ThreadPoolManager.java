/*
 * One process-wide fixed pool of four threads runs every background request and image download in
 * this code, and further tasks wait in the pool's queue.
 */
package com.renrorio.catering.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
	private static final ThreadPoolManager instance = new ThreadPoolManager();
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
