package com.quamevio.dejiaassistant;

import com.quamevio.dejiaassistant.activity.MyApplication;

import backend.BackendServer;

/** The app as the tests run it: the replacement server is up before the app's start sends its first requests. */
public class TestApplication extends MyApplication {

	@Override
	public void onCreate() {
		BackendServer.get();
		super.onCreate();
	}
}
