// Stand-in for the Duoku platform SDK's callback: the platform hands its JSON replies to it.
package com.duoku.platform;

public interface IDKSDKCallBack {
	void onResponse(String response);
}
