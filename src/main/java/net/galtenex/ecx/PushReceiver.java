package net.galtenex.ecx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

import net.galtenex.ecx.Activity.AlarmActivity;

/**
 * 接收推送的自定义消息：把消息文字发到事件总线，通知消息中心刷新，并弹出提醒页。
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		String message = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_MESSAGE);
		if (message == null) {
			return;
		}
		// StartTrivelActivity and PayActivity take the text itself: "workdone", "working",
		// "pay_succeed".
		EventBus.getDefault().post(message);
		// The new-message event: MessageCenterActivity reloads on it. Not what 0, on which
		// SigninActivity closes (SIGN_IN_SUCCESS).
		Message msg = new Message();
		msg.what = MessageConstant.RECEIVE_ORDER_PUSH;
		EventBus.getDefault().post(msg);

		Intent alarm = new Intent(context, AlarmActivity.class);
		alarm.putExtra("content", message);
		alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alarm);
	}
}
