/*
 * Receiver that listens only for the platform tether-state-changed broadcast, using the
 * TetheringManager bound to TetherStateQualifier. The base receiver takes the manager, the named
 * extraActiveTether string and the registrar.
 */
package app.tethering;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import net.quaritor.mobicontrol.featurecontrol.feature.tethering.BaseTetheringBroadcastReceiver;

import app.featurecontrol.BroadcastReceiverRegistrar;

/**
 * Tether state broadcast receiver.
 */
public final class TetherStateBroadcastReceiver extends BaseTetheringBroadcastReceiver {
    @Inject
    public TetherStateBroadcastReceiver(@TetherStateQualifier TetheringManager tetheringManager, @Named("extraActiveTether") String extraActiveTether, BroadcastReceiverRegistrar receiverActionHelper) {
        super(tetheringManager, extraActiveTether, receiverActionHelper);
    }

    @Override
    protected String[] getReceiverActions() {
        // A fixed single action, whereas the USB and Wi-Fi receivers add further actions while
        // tethering is active.
        return new String[]{TetheringManager.ACTION_TETHER_STATE_CHANGED};
    }
}
