package net.galtenex.ecx.Model;

import android.content.Context;

import org.json.JSONObject;

/**
 * Loads the price configuration, kept as PRICECONFIG JSON under "price_config" in the user_info
 * preferences for pricing a ride; and the running price of an order.
 */
public class PriceModel extends ApiModel {

	public PriceModel(Context context) {
		super(context);
	}

	public void getprice() {
		post("/config/price", json(), SUCCEED, new Answer() {
			@Override
			void succeed(JSONObject jo) {
				String config = json("configs", jo.optJSONArray("configs")).toString();
				userInfo().edit().putString("price_config", config).commit();
			}
		});
	}

	public void syncprice(String order_sn) {
		post("/order/sync-price", json("order_sn", order_sn), SUCCEED, null);
	}
}
