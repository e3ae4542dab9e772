/*
 * Variant of the listener-based detector that uses a TelephonyCallback instead: the inherited
 * getNetworkClass registers the callback, reads the data network type, asks this class for the LTE
 * case and unregisters.
 */
package app.netinfo

import android.content.Context
import android.os.Handler
import android.telephony.TelephonyManager
import com.google.inject.Inject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TelephonyCallbackNetworkType @Inject constructor(
    private val context: Context,
    handler: Handler
) : TelephonyListenerNetworkType(context, handler) {

    private val telephonyManager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    /**
     * The same instance is registered and unregistered, so the removal matches the earlier add.
     */
    private var callback: DisplayInfoListener = DisplayInfoListener()

    override fun getNsaNetworkClass(): Int {
        LOG.debug("Distinguish NSA 5G from LTE")
        return callback.getNetworkTypeFlags()
    }

    override fun registerListener() {
        LOG.debug("Register telephony callback.")
        // Callback events are delivered on the main thread through the context's main executor.
        telephonyManager.registerTelephonyCallback(context.mainExecutor, callback)
    }

    override fun unregisterListener() {
        LOG.debug("Unregister telephony callback.")
        telephonyManager.unregisterTelephonyCallback(callback)
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(TelephonyCallbackNetworkType::class.java)
    }

}
