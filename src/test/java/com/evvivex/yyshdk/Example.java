package com.evvivex.yyshdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: Robolectric, as the Android host, launches MainActivity; then the
 * calls a Unity script makes. The stand-ins' log lines show what Unity and the SDKs receive.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() {
		// Prints the stubs' log lines while the script runs.
		ShadowLog.stream = System.out;
		MainActivity activity = MainActivityTest.launchMainActivity().get();

		activity.U3dNdInitSDK();
		System.out.println("U3dGetVersionName -> " + activity.U3dGetVersionName());
		System.out.println("U3dGetPfName -> " + activity.U3dGetPfName());
		System.out.println("U3dconnectedToNetwork -> " + activity.U3dconnectedToNetwork());
		activity.U3dNdLogin(0);
		activity.U3dNdUniPayAsyn("order-1", 10, 6, "60 元宝");
		activity.PostRoleInfo("10001", "hero", "s1:12", "500", "30", "false");
		// Runs work posted to the main looper, such as the pay-centre start, before the stream is
		// reset.
		MainActivityTest.idle();
		// Reset so later tests do not print.
		ShadowLog.stream = null;
	}
}
