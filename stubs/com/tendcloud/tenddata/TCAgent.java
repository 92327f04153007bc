// Stand-in for the TalkingData analytics SDK: its server is not rebuilt here, so each session event
// is written as a log line under the tag "TCAgent".
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
	public static void onResume(Context context) {
		Log.i("TCAgent", "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i("TCAgent", "onPause " + context.getClass().getName());
	}
}
