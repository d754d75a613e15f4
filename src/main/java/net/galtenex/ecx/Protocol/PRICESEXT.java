package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An extra price in fen for a band from start to end: kilometres for the long-distance bands,
 * hours of the day for the night bands (see CONFIG.prices_ext).
 */
public class PRICESEXT {
	public int price;
	public int start;
	public int end;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.price = jsonObject.optInt("price");
		this.start = jsonObject.optInt("start");
		this.end = jsonObject.optInt("end");
	}
}
