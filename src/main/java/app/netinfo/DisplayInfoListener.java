/*
 * Telephony display-info callback that keeps the latest cellular generation as a ConnectivityState
 * code: TYPE_CELLULAR_5G for the NR override types, otherwise TYPE_CELLULAR_4G. The value is
 * TYPE_CELLULAR_4G until the first callback, and a value from setNetworkTypeFlags holds only until
 * the next callback replaces it.
 */
package app.netinfo;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

public final class DisplayInfoListener extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
    private int networkTypeFlags = ConnectivityState.TYPE_CELLULAR_4G;

    /**
     * Returns the last stored code without querying telephony.
     */
    public final int getNetworkTypeFlags() {
        return this.networkTypeFlags;
    }

    public final void setNetworkTypeFlags(int networkTypeFlags) {
        this.networkTypeFlags = networkTypeFlags;
    }

    public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        // The NR overrides report TYPE_CELLULAR_5G; every other value, LTE_ADVANCED_PRO included,
        // reports TYPE_CELLULAR_4G.
        if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED || telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA || telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE) {
            this.networkTypeFlags = ConnectivityState.TYPE_CELLULAR_5G;
        } else {
            this.networkTypeFlags = ConnectivityState.TYPE_CELLULAR_4G;
        }
    }
}
