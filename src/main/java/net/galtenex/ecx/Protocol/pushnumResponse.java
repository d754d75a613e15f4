package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How many drivers a waiting order has been pushed to; "-1" once a driver has taken it.
 */
public class pushnumResponse {
	public String push_number;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.push_number = jsonObject.optString("push_number", null);
	}
}
