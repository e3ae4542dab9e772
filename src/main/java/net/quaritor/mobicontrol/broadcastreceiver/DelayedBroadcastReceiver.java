/*
 * Hands every received intent to BroadcastService.enqueueWork under this receiver's runtime class
 * name; onProcess is final, so subclasses cannot add handling.
 */
package net.quaritor.mobicontrol.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.BroadcastService;

public class DelayedBroadcastReceiver extends BroadcastReceiverWrapper {

    @Override
    public final void onProcess(Context context, Intent intent) {
        BroadcastService.enqueueWork(context, intent, getClass().getCanonicalName());
    }
}
