package net.galtenex.ecx.Model;

import android.content.Context;

import net.galtenex.ecx.Protocol.orderpublishRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a ride request, and follows the order: how many drivers it reached and its state.
 */
public class OrderPublishModel extends ApiModel {

	public OrderPublishModel(Context context) {
		super(context);
	}

	/** Publishes request with a tip in fen. */
	public void publish(orderpublishRequest request, int tip) {
		try {
			JSONObject json = request.toJson();
			json.put("tip", tip);
			post("/order/publish", json, SUCCEED, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void publishgetnum(int orderId) {
		post("/order/order-push-num", json("order_id", orderId), SUCCEED, null);
	}

	public void publishgetorderinfo(int orderId) {
		post("/order/info", json("order_id", orderId), SUCCEED, null);
	}
}
