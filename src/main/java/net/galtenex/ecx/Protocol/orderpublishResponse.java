package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer carrying one order: the published order or the current state of an order.
 */
public class orderpublishResponse {
	public ORDER_INFO order_info = new ORDER_INFO();

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.order_info.fromJson(jsonObject.optJSONObject("order_info"));
	}
}
