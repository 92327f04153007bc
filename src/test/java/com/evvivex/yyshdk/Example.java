package com.evvivex.yyshdk;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: Robolectric, as the Android host, launches MainActivity; then the
 * calls a Unity script makes. The stand-ins' log lines show what Unity and the SDKs receive.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() {
		ShadowLog.stream = System.out;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

		activity.U3dNdInitSDK();
		System.out.println("U3dGetVersionName -> " + activity.U3dGetVersionName());
		System.out.println("U3dGetPfName -> " + activity.U3dGetPfName());
		System.out.println("U3dconnectedToNetwork -> " + activity.U3dconnectedToNetwork());
		activity.U3dNdLogin(0);
		activity.U3dNdUniPayAsyn("order-1", 10, 6, "60 元宝");
		activity.PostRoleInfo("10001", "hero", "s1:12", "500", "30", "false");
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ShadowLog.stream = null;
	}
}
