/*
 * Queues Runnables to run in order on the main thread through one lazily created TaskHandler,
 * which stops each batch once 100 ms have passed.
 */
package com.quamevio.dejiaassistant.thread;

import android.os.Looper;

/**
 * 将任务放到主线程中执行
 *
 */
public class MainThreadPoster {
	private static TaskHandler instance = null;

	private static TaskHandler getInstance() {
		if (instance == null) {
			synchronized (MainThreadPoster.class) {
				if (instance == null) {
					instance = new TaskHandler(Looper.getMainLooper(), 100);
				}
			}
		}
		return instance;
	}

	public static void post(Runnable task) {
		getInstance().postTask(task);
	}

}
