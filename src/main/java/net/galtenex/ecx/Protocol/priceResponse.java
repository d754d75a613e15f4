package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The running price of an order in yuan, as text.
 */
public class priceResponse {
	public String price;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.price = jsonObject.optString("price", null);
	}
}
