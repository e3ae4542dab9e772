/*
 * Gets a fresh SignalStrength on each call by registering a TelephonyCallback and blocking the
 * calling thread for up to one second until the first report arrives. That reading is then turned
 * into an ASU value or a normalized level. When no reading arrives, each getter falls back to the
 * superclass version. Every call registers and then unregisters its own callback, and delivery
 * happens on an executor built from dispatcherProvider.unavailableCatalog(), the same dispatcher
 * the flow body runs on.
 */
package app.agent2

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import app.catalog.provider.CatalogSource
import app.signal.SignalLevelCalculator
import com.google.inject.Inject
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Signal strength implementation based on the TelephonyCallback API.
 */
open class Generic120SignalStrengthInfo @Inject constructor(
    signalStrengthProviders: Set<@JvmSuppressWildcards SignalLevelCalculator>,
    androidSignalStrengthHelper: SignalStrengthMonitor,
    context: Context,
    private val dispatcherProvider: CatalogSource,
) : CellularSignalStrengthInfo(signalStrengthProviders, androidSignalStrengthHelper, context) {

    /**
     * 99 is the same unknown-ASU value the fallback path uses.
     */
    override fun getSignalStrength(): Int {
        if (!isTelephonyReady) {
            return 99
        }

        // The local copy gives a non-null value for the rest of the method.
        val telephonyManager = telephonyManager ?: run {
            LOG.error("TelephonyManager is null")
            return 99
        }

        val updatedSignalStrength = getUpdatedSignalStrength(telephonyManager)
        if (updatedSignalStrength != null) {
            val asuLevel = toAsuLevel(updatedSignalStrength)
            LOG.debug("ASU level = {}", asuLevel)
            return asuLevel
        }
        LOG.error("Couldn't get signal strength for ASU level with new API, using previous implementation")
        // Reached on timeout or registration failure, after the one-second wait has already
        // passed.
        return super.getSignalStrength()
    }

    override fun getSignalBars(): Int {
        val telephonyManager = telephonyManager ?: run {
            LOG.error("TelephonyManager was not initialized")
            return -1
        }
        // Unlike getSignalStrength, only the SIM state is checked here, not the network type.
        if (telephonyManager.simState != TelephonyManager.SIM_STATE_READY) {
            LOG.debug("SIM is not ready")
            return -1
        }
        val updatedSignalStrength = getUpdatedSignalStrength(telephonyManager)
        if (updatedSignalStrength != null) {
            val level = updatedSignalStrength.level
            LOG.debug("Converting signal strength level: {} for default subscription to percents", level)
            return CellInfoSignalStrength.normalizeLevel(level)
        }
        LOG.debug("Couldn't get signal strength from new API, using previous implementation...")
        return super.getSignalBars()
    }

    @SuppressLint("MissingPermission")
    override fun getCellInfoLevel(telephonyManager: TelephonyManager): Int {
        // Works on the TelephonyManager passed in, not the injected one, and applies the same SIM
        // check as getSignalBars.
        if (telephonyManager.simState != TelephonyManager.SIM_STATE_READY) {
            LOG.debug("SIM is not ready for telephonyManager: {}", telephonyManager)
            return -1
        }
        val signalStrength = getUpdatedSignalStrength(telephonyManager)
        if (signalStrength != null) {
            val level = signalStrength.level
            LOG.debug("Converting signal strength level: {} to percents", level)
            return CellInfoSignalStrength.normalizeLevel(level)
        }
        LOG.error("Couldn't get signal strength with new API, using the previous implementation...")
        return super.getCellInfoLevel(telephonyManager)
    }

    // Blocks until the first signal strength arrives or the timeout expires
    @SuppressLint("MissingPermission")
    private fun getUpdatedSignalStrength(
        telephonyManager: TelephonyManager,
    ): SignalStrength? = runBlocking {
        // withTimeout throws TimeoutCancellationException, a CancellationException, so a timeout
        // is logged at debug level and returns null.
        try {
            withTimeout(UPDATE_TIMEOUT) {
                // first() stops collecting after one emission, which closes the channelFlow and
                // runs its awaitClose block to unregister.
                observeSignalStrength(telephonyManager).first()
            }
        } catch (e: CancellationException) {
            LOG.debug("Couldn't get updated signal strength", e)
            null
        } catch (e: Exception) {
            LOG.error("Failed to get updated signal strength", e)
            null
        }
    }

    open fun observeSignalStrength(telephonyManager: TelephonyManager): Flow<SignalStrength> = channelFlow {
        // A single object is both the callback and the listener, so the platform delivers signal
        // reports to it once it is registered.
        val callback = object : TelephonyCallback(), TelephonyCallback.SignalStrengthsListener {
            override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
                LOG.debug("Got signal strength from API: {}", signalStrength)
                trySend(signalStrength)
            }
        }
        // Tells awaitClose whether there is anything to unregister, since registration may have
        // thrown.
        var isRegistered = false
        try {
            // The executor is backed by the injected dispatcher, so onSignalStrengthsChanged runs
            // there.
            telephonyManager.registerTelephonyCallback(
                dispatcherProvider.unavailableCatalog().asExecutor(),
                callback,
            )
            isRegistered = true
            LOG.debug("Registered for signal strength changes")
        } catch (e: SecurityException) {
            LOG.error("Failed to register for signal strength updates", e)
            // Cancelling the producer ends the flow without a value, and getUpdatedSignalStrength
            // turns that into null through one of its catch blocks.
            cancel("Unable to register for the callback", e)
        } catch (e: IllegalStateException) {
            LOG.error("Failed to register for signal strength updates", e)
            cancel("Unable to register for the callback", e)
        }
        // Runs on every completion path, whether by first(), timeout or cancel, so a registered
        // callback is always removed.
        awaitClose {
            if (isRegistered) {
                telephonyManager.unregisterTelephonyCallback(callback)
                LOG.debug("Unregistered from signal strength changes")
            } else {
                LOG.warn("The callback for signal strength changes wasn't registered")
            }
        }
    }.flowOn(dispatcherProvider.unavailableCatalog())

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(Generic120SignalStrengthInfo::class.java)
        // One second is the longest any getter blocks before falling back.
        val UPDATE_TIMEOUT = 1.seconds
    }
}
