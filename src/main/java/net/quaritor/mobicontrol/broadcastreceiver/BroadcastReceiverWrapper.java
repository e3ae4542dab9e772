package net.quaritor.mobicontrol.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.IntentProcessor;

import net.quaritor.mobicontrol.preconditions.Preconditions;

public abstract class BroadcastReceiverWrapper
		extends BroadcastReceiver
		implements IntentProcessor {

	/**
	 * Overrides the {@link BroadcastReceiver#onReceive} method which is called when the
	 * BroadcastReceiver is receiving an Intent broadcast.
	 * Handles any exceptions translating them to fail method call.
	 *
	 * @param context The Context in which the receiver is running.
	 * @param intent The Intent being received.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			onProcess(context, intent);
		} catch (final Exception e) {
			Preconditions.fail(e);
		}
	}

	@Override
	public abstract void onProcess(final Context context, final Intent intent);

}
