/*
 * Adapts TelephonyManager to the on/off ToggleControl contract.
 */
package app.agent2;

import android.telephony.TelephonyManager;

import com.google.inject.Inject;

public final class MobileDataController implements ToggleControl {
    private final TelephonyManager telephonyManager;

    @Inject
    public MobileDataController(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    @Override
    public boolean setEnabled(boolean enable) {
        // Passes the flag to setRadio and returns its success result, while isEnabled reads back
        // through getDataEnabled instead.
        return this.telephonyManager.setRadio(enable);
    }

    @Override
    public boolean isEnabled() {
        return this.telephonyManager.getDataEnabled();
    }
}
