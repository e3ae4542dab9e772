/*
 * Controls USB tethering through ConnectivityManager's tethering-type calls. startTethering2 calls
 * stopTethering for TETHERING_USB, and resetTethering starts it again with no provisioning UI and
 * a callback that overrides nothing.
 */
package app.tethering;

import android.net.ConnectivityManager;

import com.google.inject.Inject;

public class UsbTetheringController extends UsbTetheringManager {
    @Inject
    public UsbTetheringController(ConnectivityManager connectivityManager) {
        super(connectivityManager);
    }

    @Override
    public void startTethering2() {
        getConnectivityManager().stopTethering(ConnectivityManager.TETHERING_USB);
    }

    @Override
    public void resetTethering() {
        getConnectivityManager().startTethering(ConnectivityManager.TETHERING_USB, false, new ConnectivityManager.OnStartTetheringCallback() {
        });
    }
}
