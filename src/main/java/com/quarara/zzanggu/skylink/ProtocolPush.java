package com.quarara.zzanggu.skylink;

import com.tencent.tmgp.lbxxttxs.BuildConfig;

import org.json.JSONObject;

/**
 * Asks the push server for one player's pending pushes; TimerService's listener reads the list.
 */
public class ProtocolPush extends Protocol {
	private int playerIndex;

	public void setPlayerIndex(int playerIndex) {
		this.playerIndex = playerIndex;
	}

	@Override
	public String getUrl() {
		return BuildConfig.SERVER_URL;
	}

	@Override
	public String getParams() {
		return "playerIndex=" + playerIndex;
	}

	@Override
	public void parseResponse(JSONObject response) {
	}
}
