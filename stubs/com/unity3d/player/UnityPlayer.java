// Stand-in for the Unity engine's bridge to the game's scripts: each message a script would receive
// is written as one log line, "gameObject method message", under the tag "UnityPlayer".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + " " + method + " " + message);
	}
}
