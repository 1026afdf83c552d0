/*
 * Singleton whose synchronized setContext wakes all threads waiting on its monitor; nullifyContext
 * only takes and releases that lock.
 */
package com.jalverex.common.manager;

import android.app.Activity;

public class ActivityContextManager {
	private static final ActivityContextManager instance = new ActivityContextManager();

	public static final ActivityContextManager getInstance() {
		return instance;
	}
	
	private ActivityContextManager() {}
	
	public synchronized void setContext(final Activity activity) {
		notifyAll();
	}
	
	public synchronized void nullifyContext() {
	}
	
}
