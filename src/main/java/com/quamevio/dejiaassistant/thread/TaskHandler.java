/*
 * Runs queued Runnables on a Handler's looper thread in time-limited batches. postTask sends a
 * drain message only when posted shows none is pending; handleMessage drains until the queue is
 * empty or maxMillis passes, then sends itself again so other looper messages get a turn. SyncTask
 * entries use their own queue, message and draining flag, drained the same way.
 */
package com.quamevio.dejiaassistant.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Queue;

final class TaskHandler extends Handler {

	private final int MSG_RUN_TASKS = 1;
	private final int MSG_RUN_SYNC = 2;
	private final Queue<Runnable> tasks;
	private final Queue<SyncTask> syncTasks;
	private boolean posted;
	private boolean draining;
	/**
	 * Checked only after each task finishes, so one long task can run past the budget.
	 */
	private final int maxMillis;
	TaskHandler(Looper looper, int maxMillis) {
		super(looper);
		this.maxMillis = maxMillis;
		tasks = new LinkedList<Runnable>();
		syncTasks = new LinkedList<SyncTask>();
	}
	
	void postTask(Runnable task) {
		synchronized (tasks) {
			tasks.offer(task);
			if (!posted) {
				posted = true;
				if(!sendMessage(obtainMessage(MSG_RUN_TASKS))){
					throw new RuntimeException("Could not send handler message");
				}
			}
		}
	}
	
	// 每次最多执行 maxMillis 毫秒，剩余任务重新发消息继续处理
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_RUN_TASKS) {
			boolean rescheduled = false;
			try {
				long started = SystemClock.uptimeMillis();
				while (true) {
					Runnable task;
					synchronized (tasks) {
						task = tasks.poll();
						if (task == null) {
							posted = false;
							return;
						}
					}
					// Runs outside the lock so other threads can keep posting while it executes.
					task.run();
					// With maxMillis 100 and tasks of 40 ms each, the check after the third task
					// (120 ms) reposts and leaves the rest for the next message.
					if (SystemClock.uptimeMillis() - started >= maxMillis) {
						if(!sendMessage(obtainMessage(MSG_RUN_TASKS))){
							throw new RuntimeException("Could not send handler message");
						}
						rescheduled = true;
						return;
					}
				}
			} finally {
				// If a task throws, this clears posted, so the next postTask sends a fresh message
				// for the tasks still queued.
				posted = rescheduled;
			}
		} else if (msg.what == MSG_RUN_SYNC) {
			boolean rescheduled = false;
			try {
				long started = SystemClock.uptimeMillis();
				while (true) {
					SyncTask syncTask = syncTasks.poll();
					if (syncTask == null) {
						synchronized (syncTasks) {
							syncTask = syncTasks.poll();
							if (syncTask == null) {
								draining = false;
								return;
							}
						}
					}
					syncTask.runAndNotify();
					if (SystemClock.uptimeMillis() - started >= maxMillis) {
						if(!sendMessage(obtainMessage(MSG_RUN_SYNC))){
							throw new RuntimeException("Could not send handler message");
						}
						rescheduled = true;
						return;
					}
				}
			} finally {
				draining = rescheduled;
			}
		} else {
			super.handleMessage(msg);
		}
	}
}
