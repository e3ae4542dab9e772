/*
 * Receiver for Wi-Fi tethering events that uses the TetheringManager bound to
 * WifiTetheringQualifier. It registers for tether-state changes in every case and adds further
 * Wi-Fi actions depending on that manager.
 */
package app.tethering;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;

import net.quaritor.mobicontrol.featurecontrol.feature.tethering.BaseTetheringBroadcastReceiver;

import app.featurecontrol.BroadcastReceiverRegistrar;

public final class WifiTetheringBroadcastReceiver extends BaseTetheringBroadcastReceiver {

    @Inject
    public WifiTetheringBroadcastReceiver(@WifiTetheringQualifier TetheringManager tetheringManager, @Named("extraActiveTether") String extraActiveTether, BroadcastReceiverRegistrar receiverActionHelper) {
        super(tetheringManager, extraActiveTether, receiverActionHelper);
    }

    @Override
    protected String[] getReceiverActions() {
        ArrayList<String> actions = new ArrayList<>();
        // When tethering expressions exist, supplicant, access point and Wi-Fi P2P state changes
        // are added first, giving four actions; otherwise only TETHER_STATE_CHANGED is registered.
        if (this.getTetheringManager().isTetheringActive()) {
            actions.add("android.net.wifi.supplicant.STATE_CHANGE");
            actions.add("android.net.wifi.WIFI_AP_STATE_CHANGED");
            actions.add("android.net.wifi.p2p.STATE_CHANGED");
        }

        actions.add(TetheringManager.ACTION_TETHER_STATE_CHANGED);
        return actions.toArray(new String[0]);
    }
}
