package app.signal;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageDeliveryException;

/**
 * Receiver to handle TDSCDMA signal.
 */

@Subscriber
public class TdScdmaSignalReceiver extends BaseSignalCalculator {

    private static final Logger LOG = LoggerFactory.getLogger(TdScdmaSignalReceiver.class);

    private static final String GSM_KEY = "isGsm";
    private static final String TD_SCDMA_KEY = "TdScdma";
    private static final int RSCP_FLOOR = -102;
    private static final int RSCP_LOW = -97;
    private static final int RSCP_MID = -92;
    private static final int RSCP_HIGH = -88;
    private static final int RSCP_CEILING = -24;
    private static final int LEVEL_25 = 25;
    private static final int LEVEL_50 = 50;
    private static final int LEVEL_75 = 75;

    // define base level of capacity and corresponding range of   RSCP or RSSI.
    private static final Map<SignalRange, Integer> MAP_CAPACITY;
    private static final int RSCP_LEVELS = 4;

    static {
        // SignalRange matches keys by identity, so getBaseLevel works only with the instances
        // returned by findRange.
        Map<SignalRange, Integer> map = new HashMap<>(RSCP_LEVELS);
        map.put(new SignalRange(RSCP_HIGH, RSCP_CEILING), LEVEL_75);
        map.put(new SignalRange(RSCP_MID, RSCP_HIGH), LEVEL_50);
        map.put(new SignalRange(RSCP_LOW, RSCP_MID), LEVEL_25);
        map.put(new SignalRange(RSCP_FLOOR, RSCP_LOW), 0);
        MAP_CAPACITY = Collections.unmodifiableMap(map);
    }


    /**
     * Converts RSCP or RSSI number to capacity level
     * <p/>
     * <pre>
     *
     * base level, plus up to 25 within the range
     * -88 <= V < -24          75
     * -92 <= V < -88          50
     * -97 <= V < -92          25
     * -102 <= V < -97          0
     *
     * </pre>
     *
     * @param rscp RSCP or RSSI value
     * @return Percentage of signal if in the range or if value is not in the range returns 0
     */
    private static int rscpToLevel(final int rscp) {
        int level = 0;
        Optional<SignalRange> signalRange = findRange(rscp);
        if (signalRange.isPresent()) {
            Integer baseLevel = getBaseLevel(signalRange.get());
            // Example: in -92..-88, maxInclusive is -89, so the span is 3 and each step is 25/3.
            // The value -90 is 1 step below the top, giving (int)(25 - 8.33) = 16. The result is
            // 50 + 16 = 66, and -89 gives 75.
            double maxSignal = (signalRange.get().getMaxInclusive() - signalRange.get().getMinValue());
            double maxLevel = LEVEL_25;
            double level25MaxSignal = maxLevel / (maxSignal);
            // The distance is measured from the top of the range, so values near the bottom of a
            // range add close to 0.
            double distanceFromTop = Math.abs((rscp - signalRange.get().getMaxInclusive()));
            int capacity = (int) (maxLevel - (level25MaxSignal * distanceFromTop));
            level = baseLevel + capacity;
        }
        // Values at or above -24, or below -102, fall in no range and give 0, which is reported as
        // absent.
        return level;
    }

    private static Integer getBaseLevel(final SignalRange range) {
        return MAP_CAPACITY.get(range);
    }

    private static Optional<SignalRange> findRange(final int rscp) {
        SignalRange signalRange = null;
        for (SignalRange range : MAP_CAPACITY.keySet()) {
            if (range.contains(rscp)) {
                signalRange = range;
                break;
            }
        }
        return Optional.fromNullable(signalRange);
    }

    /**
     * Get TD-SCDMA signal level i.e RSCP and RSSI.
     *
     * @param message the signal strength changed message
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.SIGNAL_STRENGTH_CHANGED"))
    public void onSignalStrengthChanged(final Message2 message) throws MessageDeliveryException {
        MessageBundle bundle = message.getData();

        final String isGsmKey = findKeyContaining(bundle, GSM_KEY);

        // A missing GSM key counts as non-GSM.
        final boolean isGsm = bundle.containsKey(isGsmKey) ? bundle.getBoolean(isGsmKey) : false;
        final String tdScdmaKey = findKeyContaining(bundle, TD_SCDMA_KEY);
        if (isGsm && bundle.containsKey(tdScdmaKey)) {
            int tdScdma = bundle.getInt(tdScdmaKey);
            LOG.debug("tdScdma = {}", tdScdma);
            setLevel(rscpToLevel(tdScdma));
        } else {
            // Non-GSM messages, or messages without a TdScdma key, reset the level. An earlier
            // reading is not kept.
            setLevel(0);
        }
    }
}
