package net.galtenex.ecx.Model;

import android.content.Context;

/**
 * Pays an order: the coupon a payment can earn, the payment itself, or asking the driver to pay.
 */
public class PayModel extends ApiModel {

	public PayModel(Context context) {
		super(context);
	}

	/** Asks which coupon paying price yuan earns. */
	public void getcoupon(float price) {
		post("/coupon/can-get-coupon", json("price", price), SUCCEED, null);
	}

	/**
	 * Pays with pay_type 2 (Alipay), 3 (WeChat) or 5 (a coupon covers it all), using the picked
	 * coupon and taking the earned one (0: none); the answer carries the charge.
	 */
	public void payOrder(int orderId, int payType, int couponId, int getCouponId) {
		post("/order/pay", json("order_id", orderId, "pay_type", payType, "coupon_id", couponId,
				"get_coupon_id", getCouponId), SUCCEED, null);
	}

	/** Asks the driver to pay for the rider. */
	public void paydaifu(int orderId) {
		post("/order/request-pay", json("order_id", orderId), SUCCEED, null);
	}
}
