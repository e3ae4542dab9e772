package net.quaritor.mobicontrol.auth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import callbacks.Callback;

import values.EmptyValue;

/**
 * Forwards every broadcast to the callback and ignores the context and intent contents.
 */
public final class EnforcePasswordReminderBroadcastReceiver extends BroadcastReceiver {
	private final Callback<EmptyValue> onReceive;

	public EnforcePasswordReminderBroadcastReceiver(Callback<EmptyValue> onReceive) {
		this.onReceive = onReceive;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.onReceive.invoke();
	}
}
