package net.galtenex.ecx.Model;

import android.content.Context;

/**
 * Asks for the invoice of a finished order, to be posted to name, phone and address.
 */
public class OrderHistoryModel extends ApiModel {

	public OrderHistoryModel(Context context) {
		super(context);
	}

	public void getinvoice(int orderId, String name, String phone, String address) {
		post("/order/invoice", json("order_id", orderId, "name", name, "phone", phone, "address", address), SUCCEED,
				null);
	}
}
