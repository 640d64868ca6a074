package com.fenrario.mowb;

import android.app.Application;

import com.baidu.mapapi.BMapManager;

/**
 * The application: it holds the map engine that the map screens share, started once here; the
 * screens stop and restart it as they pause and resume.
 */
public class CrashApplication extends Application {
	public BMapManager mBMapMan = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mBMapMan = new BMapManager(this);
		mBMapMan.start();
	}
}
