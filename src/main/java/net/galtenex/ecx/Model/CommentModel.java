package net.galtenex.ecx.Model;

import android.content.Context;

/**
 * Sends the rider's rating (rank 1 to 5) and comment on an order.
 */
public class CommentModel extends ApiModel {

	public CommentModel(Context context) {
		super(context);
	}

	public void comment(String content, int rank, int orderId) {
		post("/comment/send", json("order_id", orderId, "rank", rank, "content", content), SUCCEED, null);
	}
}
