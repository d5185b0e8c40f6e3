/*
 * Holds one shared list of live activities, added on creation and removed on destruction, so a
 * screen can be looked up by class or all of them finished at once.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

	public List<Activity> activities = new ArrayList<Activity>();
	public static ActivityStack instance = new ActivityStack();

	private ActivityStack() {
	};

	public static ActivityStack getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
	
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public Activity findActivity(Class clazz) {
		for (Activity activity : activities) {
			// Matches the exact runtime class only, so subclasses don't match; the earliest added
			// match wins, otherwise null.
			if (activity.getClass().equals(clazz)) {
				return activity;
			}
		}
		return null;
	}

	public void finishAll() {
		// 反过来销毁Activity，不能直接在for中destroy，因为会导致activities.size变化
		try {
			for (int i = activities.size() - 1; i >= 0; i--) {
				Activity activity = activities.remove(i);
				activity.finish();
			}
		} catch (Exception e) {
			// Any failure while finishing ends the whole process instead.
			System.exit(0);
		}
	}

}
