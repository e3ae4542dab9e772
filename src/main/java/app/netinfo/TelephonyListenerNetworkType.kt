/*
 * Detects the cellular class from the data network type and tells LTE apart from NSA 5G through a
 * display-info listener that is subscribed only while getNetworkClass runs. The listener is
 * created later on the given handler's thread. It is registered before the type is read and
 * removed after the class is logged. Subclasses can replace how the LTE case is resolved and how
 * listening starts and stops.
 */
package app.netinfo

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.google.inject.Inject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * PhoneStateListener and TelephonyManager.listen are deprecated platform APIs, hence the
 * suppression.
 */
@Suppress("DEPRECATION")
open class TelephonyListenerNetworkType @Inject constructor(
    context: Context,
    handler: Handler
) : NetworkTypeDetector(context) {

    private val telephonyManager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    /**
     * Assigned only once the runnable posted in initListener has run; touching it before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var generic110NetworkDisplayListener: Generic110DisplayListener

    init {
        initListener(handler)
    }

    private fun initListener(mainHandler: Handler) {
        mainHandler.post {
            generic110NetworkDisplayListener = Generic110DisplayListener()
        }
    }

    @SuppressLint("SwitchIntDef")
    override fun getNetworkClass(): Int {
        // register listener
        registerListener()

        // Unlike the parent, this reads dataNetworkType, the radio technology used for data,
        // rather than networkType.
        val networkType = telephonyManager.dataNetworkType
        // LTE is not mapped directly: getNsaNetworkClass decides it, so subclass overrides change
        // only that branch.
        val networkClass = when (networkType) {
            // 2G
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_GSM -> 3145731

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
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 130023424

            // LTE may be NSA 5G
            TelephonyManager.NETWORK_TYPE_LTE -> getNsaNetworkClass()

            TelephonyManager.NETWORK_TYPE_UNKNOWN,
            TelephonyManager.NETWORK_TYPE_NR -> ConnectivityState.TYPE_CELLULAR_5G

            else -> 1048576
        }
        if (LOG.isInfoEnabled) {
            LOG.info("Network class={} [{}] {type: {}}", BaseWifiFrequencyModule.getTypeName(networkClass), networkClass, networkType)
        }

        // unregister listener
        unregisterListener()

        return networkClass
    }

    protected open fun getNsaNetworkClass(): Int {
        LOG.debug("Distinguish NSA 5G from LTE")
        return generic110NetworkDisplayListener.getDisplayNetworkClass()
    }

    protected open fun registerListener() {
        LOG.debug("Register telephony listener.")
        telephonyManager.listen(generic110NetworkDisplayListener, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED)
    }

    protected open fun unregisterListener() {
        LOG.debug("Unregister telephony listener.")
        // LISTEN_NONE drops every event for this listener, ending the subscription made in
        // registerListener.
        telephonyManager.listen(generic110NetworkDisplayListener, PhoneStateListener.LISTEN_NONE)
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(TelephonyListenerNetworkType::class.java)
    }
}
