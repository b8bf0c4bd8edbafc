/*
 * Contract for a request: its URL, its parameter string, and how it handles the JSON reply.
 */
package com.quarara.zzanggu.skylink;

import org.json.JSONObject;

public abstract class Protocol {
	public abstract String getUrl();
	public abstract String getParams();
	public abstract void parseResponse(JSONObject response);
}
