package net.galtenex.ecx.Model;

import android.content.Context;

/**
 * Asks how many of the user's messages are unread.
 */
public class MessageUnreadCountModel extends ApiModel {

	public MessageUnreadCountModel(Context context) {
		super(context);
	}

	public void getMessageUnreadCount() {
		post("/message/unread-count", json(), ANY, null);
	}
}
