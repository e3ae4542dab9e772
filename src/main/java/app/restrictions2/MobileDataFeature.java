/*
 * Adapts cellular data control to two separate sources: the state is read from the injected
 * ToggleControl, while changes go straight to TelephonyManager.setDataEnabled. Neither call is
 * wrapped, so exceptions from either reach the caller.
 */
package app.restrictions2;

import android.telephony.TelephonyManager;

import javax.inject.Inject;

import app.agent2.ToggleControl;
import kotlin.jvm.internal.Intrinsics;
import app.featurecontrol.CellularDataControl;

public final class MobileDataFeature extends CellularDataControl {

    private final TelephonyManager telephonyManager;
    private final ToggleControl telephonyControlManager;

    @Inject
    public MobileDataFeature(TelephonyManager telephonyManager, ToggleControl telephonyControlManager) {
        super();
        // A null argument fails here, at construction, rather than at the first read or write.
        Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        Intrinsics.checkNotNullParameter(telephonyControlManager, "telephonyControlManager");

        this.telephonyManager = telephonyManager;
        this.telephonyControlManager = telephonyControlManager;
    }

    @Override
    public boolean isEnabled() {
        return telephonyControlManager.isEnabled();
    }

    @Override
    public void applyEnabled(boolean enabled) {
        telephonyManager.setDataEnabled(enabled);
    }
}
