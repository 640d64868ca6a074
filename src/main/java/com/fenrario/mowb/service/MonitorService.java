package com.fenrario.mowb.service;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import weibo4j.Paging;
import weibo4j.Status;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.fenrario.mowb.dto.StaticInfo;

/**
 * 新消息监视: the desktop binds it while it is open. While bound, and while the check_new_message
 * setting is on, it looks for statuses newer than StaticInfo.since_id every "interval" minutes
 * and tells the screens by the com.fenrario.mowb.action.data broadcast (the count under the int
 * "direction" that they read). The com.fenrario.mowb.action.service.stop broadcast with "change"
 * 11 stops it.
 */
public class MonitorService extends Service {

	private final IBinder binder = new MonitorBinder();
	private Timer timer;

	public class MonitorBinder extends Binder {
		public MonitorService getService() {
			return MonitorService.this;
		}
	}

	private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("change", 0) == 11) {
				stopChecking();
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(stopReceiver, new IntentFilter("com.fenrario.mowb.action.service.stop"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (StaticInfo.sp.getBoolean("check_new_message", true)) {
			long period = Integer.parseInt(StaticInfo.sp.getString("interval", "3")) * 60000L;
			timer = new Timer("MonitorService", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					checkNewStatuses();
				}
			}, period, period);
		}
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		stopChecking();
		return false;
	}

	@Override
	public void onDestroy() {
		stopChecking();
		unregisterReceiver(stopReceiver);
		super.onDestroy();
	}

	/** Whether the timer runs. */
	public boolean isChecking() {
		return timer != null;
	}

	private void stopChecking() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** Counts the friends' statuses after StaticInfo.since_id and, when there are some, tells the screens. */
	public void checkNewStatuses() {
		try {
			List<Status> statuses = StaticInfo.weibo.getFriendsTimeline(new Paging(1, StaticInfo.since_id));
			int count = 0;
			for (Status status : statuses) {
				if (status.getId() > StaticInfo.since_id) {
					count++;
				}
			}
			if (count > 0) {
				Intent intent = new Intent("com.fenrario.mowb.action.data");
				intent.putExtra("direction", count);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			Log.d("MonitorService", String.valueOf(e));
		}
	}
}
