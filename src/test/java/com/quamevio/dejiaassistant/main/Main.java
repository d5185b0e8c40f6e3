package com.quamevio.dejiaassistant.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabWidget;

import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.entity.PostersEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps on the main screen shared by this package's tests. */
final class Main {
	private Main() {
	}

	static MainActivity open() {
		return open(null);
	}

	/** The main screen as the app starts it, optionally with the poster a banner or push hands it. */
	static MainActivity open(PostersEntity.PostersItem poster) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (poster != null) {
			intent.putExtra("postersItem", poster);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestSupport.idleFor(100);
		return main;
	}

	static int visibleTabs(MainActivity main) {
		TabWidget tabs = main.tabHost.getTabWidget();
		int visible = 0;
		for (int i = 0; i < tabs.getTabCount(); i++) {
			visible += tabs.getChildTabViewAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return visible;
	}

	/** Taps the tab's indicator, as a user does. */
	static void tap(MainActivity main, int tab) {
		main.tabHost.getTabWidget().getChildTabViewAt(tab).performClick();
		TestSupport.idleFor(100);
	}

	static Fragment current(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag(main.tabHost.getCurrentTabTag());
	}}
