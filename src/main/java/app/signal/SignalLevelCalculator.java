package app.signal;

import android.telephony.SignalStrength;

import com.google.common.base.Optional;

/**
 * Calculate capacity of signal.
 */
public interface SignalLevelCalculator {
    /**
     * Calculate capacity from signal with range [0, 100].
     *
     * @param signalStrength - signal from {@link SignalStrength} or value from message
     * @return capacity Percent capacity of signal from 0 to 100, or an empty {@link Optional}
     * if no positive level is available
     */
    Optional<Integer> getSignalLevel(final SignalStrength signalStrength);

    /**
     * The top of every calculator's scale. GSM and LTE results are capped at this value.
     */
    int MAX_LEVEL = 100;
}
