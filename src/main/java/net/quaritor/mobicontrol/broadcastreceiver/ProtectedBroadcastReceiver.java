/*
 * Holds broadcast handling back until the dependency injector exists. If the injector is ready,
 * the intent goes straight to the wrapper's onReceive. Otherwise the intent and its extra keys are
 * logged, and the same call is deferred to a callback that runs once the injector becomes
 * available. Because onReceive is final, subclasses customize only onProcess.
 */
package net.quaritor.mobicontrol.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProtectedBroadcastReceiver extends BroadcastReceiverWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProtectedBroadcastReceiver.class);

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (InjectorAccess.hasInjector()) {
                super.onReceive(context, intent);
            } else {

                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("not ready to handle broadcast intent {} extras: {}", intent, (intent.getExtras() == null ? "" : intent.getExtras().keySet().toString()));
                }
                InjectorAccess.getInjectorAsync(aInjector ->
                    // after injector is ready
                    super.onReceive(context, intent));
            }
        } catch (Exception e) {
            LOGGER.error("Exception in broadcast receiver", e);
        }
    }
}
