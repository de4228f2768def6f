/*
 * Listens for incoming SMS broadcasts. On the first message from SessionState.smsServerPhoneNum
 * whose body still has a digit run after uin is removed, it unregisters itself and passes that
 * number to the listener with code 0.
 */
package com.nd.commplatform.pay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.nd.commplatform.NdCallbackListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Waits for the server's answer to DeviceInfo.sendSmsRequest: the first text from the server's
 * number that carries a number gives the verification code to the listener, and the receiver
 * stops listening.
 */
public class SmsCodeReceiver extends BroadcastReceiver {
	private static final Pattern CODE = Pattern.compile("\\d+");
	private final String uin;
	private final NdCallbackListener<Integer> listener;
	private final Context context;

	public SmsCodeReceiver(String uin, NdCallbackListener<Integer> listener, Context context) {
		this.uin = uin;
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		if (pdus == null) {
			return;
		}
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, intent.getStringExtra("format"));
			String from = message.getOriginatingAddress();
			if (from == null || !from.equals(SessionState.smsServerPhoneNum)) {
				continue;
			}
			// Removing uin first keeps its digits from being read as the code; for uin 12345 and
			// body "Code 6789 for 12345", the first match is 6789.
			Matcher matcher = CODE.matcher(message.getMessageBody().replace(uin == null ? "" : uin, ""));
			if (matcher.find()) {
				// Unregistering before the callback means no later message triggers a second
				// result; context must be the one the receiver was registered on.
				context.unregisterReceiver(this);
				if (listener != null && !listener.isDestroy()) {
					listener.callback(0, Integer.valueOf(matcher.group()));
				}
				return;
			}
		}
	}
}
