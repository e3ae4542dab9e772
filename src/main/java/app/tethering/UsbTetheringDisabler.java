/*
 * When startTethering2 is called, turns USB tethering off by calling setUsbTethering(false) first
 * and then the inherited untetherInterfaces.
 */
package app.tethering;

import android.net.ConnectivityManager;

import com.google.inject.Inject;

public class UsbTetheringDisabler extends UsbTetheringManager {
    @Inject
    public UsbTetheringDisabler(ConnectivityManager connectivityManager) {
        super(connectivityManager);
    }

    @Override
    public void startTethering2() {
        getConnectivityManager().setUsbTethering(false);
        untetherInterfaces();
    }
}
