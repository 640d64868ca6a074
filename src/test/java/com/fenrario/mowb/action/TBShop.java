package com.fenrario.mowb.action;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.util.TBUtil;
import com.torsavio.api.core.SdkStatistics;

/** What the shopping tests share: sign-in, the Taobao client as the shopping tabs set it up. */
final class TBShop {

	private TBShop() {
	}

	static void setUp() throws Exception {
		TestSupport.signIn(1);
		// SdkStatistics keeps the Context of its first use; each test has its own application.
		java.lang.reflect.Field f = SdkStatistics.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
		TBUtil.initTaobao(RuntimeEnvironment.getApplication());
	}

	/** The intent any screen (a tab's child too) started last. */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
