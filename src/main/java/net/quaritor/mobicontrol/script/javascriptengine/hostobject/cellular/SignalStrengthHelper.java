/*
 * Turns raw cellular and Wi-Fi readings into script-friendly values. Each method returns null
 * rather than a sentinel or a negative number. The cellular values come from the injected
 * signal-strength info, gated on mobile data. The Wi-Fi value is a ratio between two Wi-Fi
 * readings. The class holds no mutable state, so its methods can be called in any order.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.cellular;

import com.google.inject.Inject;

import app.agent2.SignalStrengthInfo2;
import app.agent2.TelephonyInfo;

import wifi.WifiController;
import wifi.WifiValueSource;

public final class SignalStrengthHelper {
    private final SignalStrengthInfo2 signalStrengthInfo;
    private final TelephonyInfo telephonyInfo;
    private final WifiValueSource wifiSignalManager;
    private final WifiController wifiManager;
    private final double wholePercentage;

    @Inject
    public SignalStrengthHelper(SignalStrengthInfo2 signalStrengthInfo, TelephonyInfo telephonyInfo,
                                WifiValueSource wifiSignalManager, WifiController wifiManager) {
        this.signalStrengthInfo = signalStrengthInfo;
        this.telephonyInfo = telephonyInfo;
        this.wifiSignalManager = wifiSignalManager;
        this.wifiManager = wifiManager;
        this.wholePercentage = 100.0;
    }

    public final Double getCellularSignalStrength() {
        // Divides the reported bars by 100: 75 gives 0.75. A negative report such as -1 gives
        // -0.01, which the next line turns into null.
        double cellularSignalStrength = signalStrengthInfo.getSignalBars() / wholePercentage;
        // Also returns null whenever mobile data is disabled, whatever the reading is.
        return (!telephonyInfo.isDataEnabled() || cellularSignalStrength < 0) ? null : cellularSignalStrength;
    }

    public final Integer getCellularSignalStrengthInAsu() {
        int cellularSignalStrength = signalStrengthInfo.getSignalStrength();
        // 99 marks an unknown ASU value
        return cellularSignalStrength == 99 ? null : cellularSignalStrength;
    }

    public final Double getWifiSignalStrength() {
        // Returns null as soon as the lookup gives no value, before the default value is read.
        Integer rssi = wifiSignalManager.getValueFor(wifiManager.getConnectionInfo2().getMaxSize());
        if (rssi == null) {
            return null;
        }
        Integer wifiSignalStrengthDefault = wifiSignalManager.getDefaultValue();
        // Divides the reading by the default value in floating point, so 30 and 60 give 0.5. A
        // null default also yields null.
        return wifiSignalStrengthDefault != null ?
                ((double) rssi) / wifiSignalStrengthDefault : null;
    }
}
