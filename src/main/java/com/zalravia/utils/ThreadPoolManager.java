/*
 * Runs slow work such as network requests on one shared fixed pool of four daemon threads. Callers
 * get the single instance through getInstance and pass work to addTask, which queues it on the
 * executor until a thread is free.
 */
package com.zalravia.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 线程池管理：网络请求等耗时任务交给一个小线程池执行
 */
public class ThreadPoolManager {

	private static final int POOL_SIZE = 4;
	private static ThreadPoolManager instance;

	private final ExecutorService executor;

	private ThreadPoolManager() {
		// Daemon threads, so a waiting pool never keeps the process alive.
		executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
			// Threads are named pool-task-1, pool-task-2 and so on; synchronized newThread keeps
			// two creations from getting the same number.
			private int count = 0;

			@Override
			public synchronized Thread newThread(Runnable r) {
				Thread t = new Thread(r, "pool-task-" + (++count));
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * Synchronized so that two first callers cannot each build their own pool.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/**
	 * 将任务放进线程池执行
	 */
	public void addTask(Runnable task) {
		// A null task is ignored rather than passed to the executor.
		if (task != null) {
			executor.execute(task);
		}
	}
}
