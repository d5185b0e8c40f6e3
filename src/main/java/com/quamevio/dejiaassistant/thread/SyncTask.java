/*
 * Runs a wrapped task while holding this object's monitor, sets done, and wakes every thread
 * waiting on that monitor.
 */
package com.quamevio.dejiaassistant.thread;

final class SyncTask {
    Runnable task;
    boolean done;
    
    public void runAndNotify(){
		synchronized (this) {
			task.run();
			done = true;
			try {
				notifyAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    }
}
