// Stand-in for the BP mini platform SDK: its server is not rebuilt here, so each call is written
// as a log line under the tag "BPMini", with what it was handed.
package com.bp.sdkmini;

import android.app.Activity;
import android.util.Log;

public class BPMiniPlatformEntry {
	private static final String TAG = "BPMini";
	private static final BPMiniPlatformEntry instance = new BPMiniPlatformEntry();

	public static BPMiniPlatformEntry getInstance() {
		return instance;
	}

	public void BPSDKInit(Activity activity, BPMiniAppInformation info) {
		Log.i(TAG, "BPSDKInit " + info);
	}

	public void BPPostGameRoleInfo(Activity activity, BPMiniRoleInfo roleInfo) {
		Log.i(TAG, "BPPostGameRoleInfo " + roleInfo);
	}

	public void BPPostThirdPartyLoginUID(Activity activity, String uid) {
		Log.i(TAG, "BPPostThirdPartyLoginUID " + uid);
	}

	public void BPReleaseMemory(Activity activity) {
		Log.i(TAG, "BPReleaseMemory");
	}
}
