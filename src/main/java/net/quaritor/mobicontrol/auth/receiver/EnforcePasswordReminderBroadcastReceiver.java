/*
 * Broadcast receiver that runs the callback given at construction each time a broadcast arrives,
 * ignoring both the context and the intent.
 */
package net.quaritor.mobicontrol.auth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class EnforcePasswordReminderBroadcastReceiver extends BroadcastReceiver {
	private final Function0<Unit> onReceive;

	public EnforcePasswordReminderBroadcastReceiver(Function0<Unit> onReceive) {
		this.onReceive = onReceive;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.onReceive.invoke();
	}
}
