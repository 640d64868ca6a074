package com.fenrario.mowb.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 新消息监视: the desktop binds it while it is open.
 */
public class MonitorService extends Service {

	private final IBinder binder = new MonitorBinder();

	public class MonitorBinder extends Binder {
		public MonitorService getService() {
			return MonitorService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
