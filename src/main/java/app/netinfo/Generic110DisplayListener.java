package app.netinfo;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;

/**
 * The display-info listener of TelephonyListenerNetworkType (the PhoneStateListener form of
 * DisplayInfoListener): an NR override of the LTE network (NSA 5G) gives TYPE_CELLULAR_5G, anything
 * else TYPE_CELLULAR_4G, which is also the answer until the first callback.
 */
@SuppressWarnings("deprecation")
public class Generic110DisplayListener extends PhoneStateListener {

    private volatile int displayNetworkClass = ConnectivityState.TYPE_CELLULAR_4G;

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        int override = telephonyDisplayInfo.getOverrideNetworkType();
        displayNetworkClass = override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE
                || override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED
                ? ConnectivityState.TYPE_CELLULAR_5G : ConnectivityState.TYPE_CELLULAR_4G;
    }

    public int getDisplayNetworkClass() {
        return displayNetworkClass;
    }
}
