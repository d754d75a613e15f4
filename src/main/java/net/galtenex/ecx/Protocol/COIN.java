package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the coin history: the change (e.g. "+12"), its reason and when (epoch seconds as
 * text).
 */
public class COIN {
	public String coin;
	public String content;
	public String created_at;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.coin = jsonObject.optString("coin", null);
		this.content = jsonObject.optString("content", null);
		this.created_at = jsonObject.optString("created_at", null);
	}
}
