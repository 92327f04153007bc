// Stand-in for the Duoku platform SDK: sign-in and billing are not rebuilt here. Each call is
// logged under the tag "DkPlatform". invokeActivity starts the intent it is given and keeps the
// callback; a pay-centre call is answered at once, unpaid, and a sign-in waits. Only
// answerActivity and answerSuspendWindow, called by a test, hand other replies to the callbacks.
package com.duoku.platform;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DkPlatform {
	private static final String TAG = "DkPlatform";
	private static IDKSDKCallBack suspendWindowCallBack;
	private static IDKSDKCallBack activityCallBack;

	public static void init(Context context, DkPlatformSettings settings) {
		Log.i(TAG, "init appid=" + settings.appid + " appkey=" + settings.appkey
				+ " orient=" + settings.orient + " category=" + settings.gameCategory);
	}

	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callBack) {
		suspendWindowCallBack = callBack;
	}

	public static void invokeActivity(Context context, Intent intent, IDKSDKCallBack callBack) {
		Log.i(TAG, "invokeActivity " + intent.getComponent().getClassName() + " " + intent.getExtras());
		activityCallBack = callBack;
		context.startActivity(intent);
		if (intent.getIntExtra("function_code", 0) == 2001) {
			callBack.onResponse("{\"state_code\":-1,\"message\":\"unpaid\"}");
		}
	}

	public static void doDKUserLogout() {
		Log.i(TAG, "doDKUserLogout");
	}

	public static void destroy(Context context) {
		Log.i(TAG, "destroy");
	}

	/** A test's own call: hands a reply to the callback of the last invokeActivity. */
	public static void answerActivity(String reply) {
		activityCallBack.onResponse(reply);
	}

	/** A test's own call: hands a reply from the floating window to its callback. */
	public static void answerSuspendWindow(String reply) {
		suspendWindowCallBack.onResponse(reply);
	}
}
