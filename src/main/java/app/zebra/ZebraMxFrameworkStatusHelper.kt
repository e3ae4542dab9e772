/*
 * Polls the Zebra MX Framework until it answers a status request, and turns its readiness into
 * message-bus events for the rest of the app. Construction registers a receiver for the
 * framework's ready intent and starts polling on the catalog source's fallback dispatcher. A valid
 * poll response posts ZEBRA_MXMF_READY, which this class receives itself. onZebraMxmfReady then
 * sets the shared flag, which stops polling, and posts PLATFORM_SERVICE_READY unless the flag was
 * already set.
 */
package app.zebra

import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import app.catalog.provider.CatalogSource
import app.messagebus.MessageBus
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.mxservice.ZebraMxFrameworkClientException
import com.google.inject.Inject
import device.control.ResetException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.xmlstage.ZebraMXMFReadyReceiver

@Subscriber
class ZebraMxFrameworkStatusHelper @Inject constructor(
    private val zebraMxFrameworkService: ZebraMxFrameworkClient,
    private val zebraXmlParser: ZebraXmlParser,
    private val messageBus: MessageBus,
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
    private val zebraMXMFReadyReceiver: ZebraMXMFReadyReceiver,
    private val context: Context
) {
    @Volatile
    private var zebraReady = false

    init {
        registerReceiver()
        // checkZebraMxFrameworkService launches its own coroutine, so this outer one only starts
        // the poll and then finishes.
        appScope.launch(dispatcherProvider.fallbackCatalog()) {
            checkZebraMxFrameworkService()
        }
    }

    private fun registerReceiver() {
        ZebraLogs.getLogger().debug("Registering receiver for intent: $MX_READY_INTENT_ACTION")
        // Exported so that a broadcast sent from another app can be delivered to the receiver.
        ContextCompat.registerReceiver(
            context,
            zebraMXMFReadyReceiver,
            IntentFilter(MX_READY_INTENT_ACTION),
            ContextCompat.RECEIVER_EXPORTED
        )
    }

    fun checkZebraMxFrameworkService() {
        appScope.launch(dispatcherProvider.fallbackCatalog()) {
            // attempt runs from 0 to 9; with a 10 s delay after every failure but the last, a
            // framework that never answers is given up after nine waits, about 90 s plus call
            // time.
            repeat(MAX_ATTEMPTS) { attempt ->
                // If MX Framework is already reported ready via broadcast, stop polling
                if (isReady()) {
                    ZebraLogs.getLogger().debug("Zebra MxMf Service is already ready")
                    return@launch
                }

                try {
                    // Try to send a simple XML command to see if MX Framework is available
                    val result = zebraMxFrameworkService.processXML(zebraXmlParser.readAsset(STATUS_FILE_NAME))

                    // Check if we got a successful response
                    if (ZebraXmlParser.validateResponse(result)) {
                        ZebraLogs.getLogger().debug("Zebra MxMf Service is confirmed ready")
                        messageBus.sendMessage("net.quaritor.mobicontrol.ZEBRA_MXMF_READY")
                        return@launch
                    }
                } catch (e: Exception) {
                    // Any exception counts as a failed attempt and falls through to the retry;
                    // only client and reset failures are logged.
                    if (e is ZebraMxFrameworkClientException || e is ResetException) {
                        ZebraLogs.getLogger().debug("Zebra MxMf Service is not available. Error: ${e.message}")
                    }
                }

                // If we didn't get a response or it wasn't successful, wait and retry
                if (attempt < MAX_ATTEMPTS - 1) {
                    ZebraLogs.getLogger().debug(
                        "Zebra MxMf Service check failed. Retrying in $RETRY_DELAY_MS ms. " +
                            "Attempt ${attempt + 1}/$MAX_ATTEMPTS"
                    )
                    delay(RETRY_DELAY_MS)
                } else {
                    // On attempt 9 no delay follows; the loop ends and the flag stays false unless
                    // a ready message arrives later.
                    ZebraLogs.getLogger().warn("Zebra MxMf Service failed to initialize after $MAX_ATTEMPTS attempts")
                }
            }
        }
    }

    fun isReady(): Boolean = zebraReady

    // Marks MX Framework as ready on ZEBRA_MXMF_READY and publishes PLATFORM_SERVICE_READY on the MessageBus.
    @Subscriptions(
        Subscription(
            "net.quaritor.mobicontrol.ZEBRA_MXMF_READY"
        )
    )
    fun onZebraMxmfReady() {
        // The poll's own message and any other sender can both land here; this guard keeps
        // PLATFORM_SERVICE_READY from being posted again.
        if (zebraReady) {
            ZebraLogs.getLogger().debug("Zebra MxMf Service is already ready, ignore MX_MF_READY broadcast")
            return
        }
        ZebraLogs.getLogger().debug("Received ZEBRA_MXMF_READY")
        zebraReady = true
        // Propagate readiness to other interested modules
        messageBus.sendMessage("net.quaritor.mobicontrol.PLATFORM_SERVICE_READY")
    }

    companion object {
        const val STATUS_FILE_NAME = "zebra_mxmf_status.xml"
        const val MAX_ATTEMPTS = 10 // Number of check attempts
        const val RETRY_DELAY_MS = 10000L // Delay between retries in milliseconds (10 seconds)
        private const val MX_READY_INTENT_ACTION = "com.symbol.mxmf.intent.MX_FRAMEWORK_SERVICE_IS_READY"
    }
}
