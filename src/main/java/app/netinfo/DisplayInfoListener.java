package app.netinfo;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

public final class DisplayInfoListener extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
    /**
     * Starts at TYPE_CELLULAR_4G until the first display-info callback arrives.
     */
    private int networkTypeFlags = 134217728;

    public final int getNetworkTypeFlags() {
        return this.networkTypeFlags;
    }

    /**
     * A value set here lasts only until the next callback.
     */
    public final void setNetworkTypeFlags(int networkTypeFlags) {
        this.networkTypeFlags = networkTypeFlags;
    }

    public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        // Override types 5, 3 and 4 report TYPE_CELLULAR_5G; every other value, including 2,
        // reports TYPE_CELLULAR_4G.
        if (telephonyDisplayInfo.getOverrideNetworkType() == 5 || telephonyDisplayInfo.getOverrideNetworkType() == 3 || telephonyDisplayInfo.getOverrideNetworkType() == 4) {
            this.networkTypeFlags = 138412032;
        } else {
            this.networkTypeFlags = 134217728;
        }
    }
}
