// Stand-in for the BP mini platform SDK's app information, handed to BPSDKInit.
package com.bp.sdkmini;

public class BPMiniAppInformation {
	private String channelId;
	private int languageId;

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	@Override
	public String toString() {
		return "channelId=" + channelId + " languageId=" + languageId;
	}
}
