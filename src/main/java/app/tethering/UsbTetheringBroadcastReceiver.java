/*
 * Receiver for USB tethering events that uses the TetheringManager bound to UsbTetheringQualifier.
 * Its action list depends on that manager at the moment getReceiverActions is called.
 */
package app.tethering;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;

import net.quaritor.mobicontrol.featurecontrol.feature.tethering.BaseTetheringBroadcastReceiver;

import app.featurecontrol.BroadcastReceiverRegistrar;

/**
 * USB tethering broadcast receiver.
 */
public final class UsbTetheringBroadcastReceiver extends BaseTetheringBroadcastReceiver {
    @Inject
    public UsbTetheringBroadcastReceiver(@UsbTetheringQualifier TetheringManager tetheringManager, @Named("extraActiveTether") String extraActiveTether, BroadcastReceiverRegistrar receiverActionHelper) {
        super(tetheringManager, extraActiveTether, receiverActionHelper);
    }

    @Override
    protected String[] getReceiverActions() {
        ArrayList<String> actions = new ArrayList<>();
        // Active yields [USB_STATE, TETHER_STATE_CHANGED]; inactive yields only
        // TETHER_STATE_CHANGED, so USB plug events are not received then.
        if (this.getTetheringManager().isTetheringActive()) {
            actions.add("android.hardware.usb.action.USB_STATE");
        }

        actions.add(TetheringManager.ACTION_TETHER_STATE_CHANGED);
        return actions.toArray(new String[0]);
    }
}
