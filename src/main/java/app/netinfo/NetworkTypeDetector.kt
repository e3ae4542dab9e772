/*
 * Maps the phone's current radio network type to one of the cellular class codes in
 * ConnectivityState and logs the result; the class is open so a subclass can replace
 * getNetworkClass with another lookup.
 */
package app.netinfo

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import com.google.inject.Inject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class NetworkTypeDetector @Inject constructor(context: Context) {

    private val telephonyManager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    @SuppressLint("SwitchIntDef")
    open fun getNetworkClass(): Int {
        // Read on each call, so the class reflects the radio type at that moment rather than a
        // cached value.
        val networkType = telephonyManager.networkType
        // Several type constants share each class, and any type not listed falls back to the
        // generic TYPE_CELLULAR class.
        val networkClass = when (networkType) {
            // 2G
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_GSM -> ConnectivityState.TYPE_CELLULAR_2G

            // 3G
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> ConnectivityState.TYPE_CELLULAR_3G

            TelephonyManager.NETWORK_TYPE_LTE -> ConnectivityState.TYPE_CELLULAR_4G

            // An unknown type is reported with the same 5G class as NR.
            TelephonyManager.NETWORK_TYPE_UNKNOWN,
            TelephonyManager.NETWORK_TYPE_NR -> ConnectivityState.TYPE_CELLULAR_5G

            else -> ConnectivityState.TYPE_CELLULAR
        }
        // Guarding on isInfoEnabled skips the getTypeName lookup when info logging is off.
        if (LOG.isInfoEnabled) {
            LOG.info("Network class={} [{}] {type: {}}", BaseWifiFrequencyModule.getTypeName(networkClass), networkClass, networkType)
        }
        return networkClass
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(NetworkTypeDetector::class.java)
    }

}
