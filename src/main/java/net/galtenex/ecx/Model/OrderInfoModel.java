package net.galtenex.ecx.Model;

import android.content.Context;

/**
 * Acts on a published order: cancels it or reports its driver.
 */
public class OrderInfoModel extends ApiModel {

	public OrderInfoModel(Context context) {
		super(context);
	}

	public void cancel(int orderId, String reason) {
		post("/order/cancel", json("order_id", orderId, "reason", reason), SUCCEED, null);
	}

	/** Reports the order's driver; the answer (a commonResponse) goes to the screen as it is. */
	public void report(int orderId, String content) {
		post("/order/report", json("order_id", orderId, "content", content), ANY, null);
	}
}
