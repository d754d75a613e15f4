package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base price in fen; its meaning is its position in CONFIG.prices_base.
 */
public class PRICESBASE {
	public int price;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.price = jsonObject.optInt("price");
	}
}
