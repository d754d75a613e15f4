package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The parts of an order's price in yuan, as text: start fee, minimum fee, distance and time
 * charges.
 */
public class PRICEDETAIL implements Serializable {
	public String start;
	public String min;
	public String distance;
	public String time;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.start = jsonObject.optString("start", null);
		this.min = jsonObject.optString("min", null);
		this.distance = jsonObject.optString("distance", null);
		this.time = jsonObject.optString("time", null);
	}
}
