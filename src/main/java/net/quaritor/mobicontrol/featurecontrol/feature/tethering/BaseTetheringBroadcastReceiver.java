/*
 * Connects a tethering policy to Android broadcasts. When the listener is enabled, it builds one
 * receiver and registers it for the actions a subclass returns. Each intent that receiver sees is
 * wrapped as IntentTetherEvents, together with the tethering manager and the extra key given at
 * construction, and handed to the command passed to onEnabled. Disabling unregisters through the
 * same registrar, so onEnabled is expected to come first.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.BroadcastReceiverRegistrar;
import app.featurecontrol.FeatureControlException;

import app.tethering.IntentTetherEvents;
import app.tethering.TetheringCommand;
import app.tethering.TetheringManager;
import app.tethering.TetheringStateListener;

public abstract class BaseTetheringBroadcastReceiver implements TetheringStateListener {
    private final BroadcastReceiverRegistrar receiverActionHelper;
    private final TetheringManager tetheringManager;
    private final String extraActiveTether;

    public BaseTetheringBroadcastReceiver(
            final TetheringManager tetheringManager,
            final String extraActiveTether,
            final BroadcastReceiverRegistrar receiverActionHelper) {
        this.tetheringManager = tetheringManager;
        this.extraActiveTether = extraActiveTether;
        this.receiverActionHelper = receiverActionHelper;
    }

    protected final TetheringManager getTetheringManager() {
        return tetheringManager;
    }

    @Override
    public void onDisabled() {
        // No receiver reference is kept here; unregistering relies on the registrar tracking what
        // registerForActions added.
        receiverActionHelper.unregister();
    }

    @Override
    public void onEnabled(final TetheringCommand tetheringFeatureObserver) {
        // The anonymous receiver captures the command from this call, so each enable routes events
        // to its own command.
        final BroadcastReceiverWrapper broadcastReceiver = new BroadcastReceiverWrapper() {
            @Override
            public void onProcess(final Context context, final Intent intent) {
                log.debug("@broadcastReceiver, intent={}", intent);
                try {
                    tetheringFeatureObserver.apply2(new IntentTetherEvents(intent, tetheringManager, extraActiveTether));
                } catch (final FeatureControlException exception) {
                    // The exception is logged and not rethrown, so one failed event does not
                    // escape broadcast handling.
                    log.error("broadcastReceiver exception", exception);
                }
            }
        };

        this.receiverActionHelper.registerForActions(broadcastReceiver, (getReceiverActions()));
    }

    /**
     * Called on every onEnabled, so the returned actions decide which intents reach the command.
     */
    protected abstract String[] getReceiverActions();

    private static final Logger log = LoggerFactory.getLogger(BaseTetheringBroadcastReceiver.class);
}
