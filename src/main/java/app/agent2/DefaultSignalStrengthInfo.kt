/*
 * Reports cellular signal in three forms: a Flow that emits Unit each time the platform reports a
 * signal change, an ASU reading taken by reflection from the monitor's latest SignalStrength, and
 * a bar level taken from the first injected calculator that yields one. The getters read a
 * snapshot from SignalStrengthMonitor, and the Flow carries no data, so collectors must call a
 * getter to learn the new value. A value of 99 means an unknown ASU reading and -1 means an
 * unknown bar level.
 */
package app.agent2

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import app.signal.SignalLevelCalculator
import com.google.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlinx.coroutines.Dispatchers

open class DefaultSignalStrengthInfo @Inject constructor(
    private val signalStrengthProviders: Set<@JvmSuppressWildcards SignalLevelCalculator>,
    protected val androidSignalStrengthHelper: SignalStrengthMonitor,
    context: Context,
) : SignalStrengthInfo2 {

    /**
     * Null when the device offers no telephony service; every use goes through a null check.
     */
    protected val telephonyManager: TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    override fun getSignalStrengthUpdates(): Flow<Unit> = channelFlow {
        // Created inside the flow body, which flowOn(Dispatchers.Main) runs on the main thread.
        val phoneStateListener = object : PhoneStateListener() {
            override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
                // trySend never suspends, so it can be called from the platform callback; if the
                // buffer is full, the signal is dropped.
                trySend(Unit)
            }
        }
        // With no TelephonyManager nothing is registered, and the flow stays open without ever
        // emitting until the collector cancels it.
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
        // Runs when the collector cancels and stops updates by re-listening the same listener with
        // LISTEN_NONE.
        awaitClose { telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE) }
    }.flowOn(Dispatchers.Main)

    override fun getLevelForSlot(slot: Int): Int {
        // The slot is ignored, so every slot reports the same default bar level.
        return getSignalBars()
    }

    override fun getSignalStrength(): Int {
        // When telephony is not ready, the same 99 comes back as when no reading is present or
        // reflection fails.
        if (!isTelephonyReady) {
            return 99
        }

        val signalStrengthAsOptional = androidSignalStrengthHelper.signalStrength
        if (signalStrengthAsOptional.isPresent) {
            val signalStrength = signalStrengthAsOptional.get()
            val asuLevel = readAsuLevel(signalStrength)
            LOG.debug("ASU level = {}", asuLevel)
            return asuLevel
        }
        return 99
    }

    override fun getSignalBars(): Int {
        val signalStrengthAsOptional = androidSignalStrengthHelper.signalStrength
        if (!signalStrengthAsOptional.isPresent) {
            return -1
        }

        val signalStrength = signalStrengthAsOptional.get()
        // Caps the level at 100 while letting the -1 'no level' value through: min(-1, 100) is -1
        // and min(130, 100) is 100.
        val finalSignalStrength = Math.min(getLevelFromProviders(signalStrength), MAX_STRENGTH)
        LOG.debug("Signal strength = {}", finalSignalStrength)
        return finalSignalStrength
    }

    /**
     * Looks the method up on the runtime class, so a method declared there is found; any failure,
     * including a non-Int result, logs and yields 99.
     */
    fun readAsuLevel(signalStrength: SignalStrength): Int {
        return try {
            // Reflective call on the runtime class of the instance
            signalStrength.javaClass.getMethod("getAsuLevel").invoke(signalStrength) as Int
        } catch (ex: Exception) {
            LOG.error("getAsuLevel is not available", ex)
            99
        }
    }

    open fun getLevelFromProviders(signalStrength: SignalStrength): Int {
        // The set's iteration order sets the priority, and the first present value wins; an empty
        // set or no match gives -1.
        for (signalLevelCalculator in signalStrengthProviders) {
            val levelAsOptional = signalLevelCalculator.getSignalLevel(signalStrength)
            if (levelAsOptional.isPresent) {
                return levelAsOptional.get()
            }
        }
        return -1
    }

    protected val isTelephonyReady: Boolean
        get() {
            val tm = telephonyManager
            if (tm == null) {
                LOG.debug("The device doesn't have telephony manager.")
                return false
            }

            val networkType = tm.networkType
            // Both checks must pass: a known network type and a SIM in the READY state.
            return networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN && tm.simState == TelephonyManager.SIM_STATE_READY
        }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(DefaultSignalStrengthInfo::class.java)
        private const val MAX_STRENGTH = 100
    }
}
