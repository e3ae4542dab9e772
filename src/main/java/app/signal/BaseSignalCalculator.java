/*
 * Keeps a level that subclasses push in through setLevel and reports it whatever SignalStrength is
 * passed to getSignalLevel.
 */
package app.signal;

import android.telephony.SignalStrength;

import com.google.common.base.Optional;

import java.util.Map;

/**
 * Base implementation of capacity calculation, which holds internal signal level and find key.
 */
public abstract class BaseSignalCalculator implements SignalLevelCalculator {

    private int level;

    @Override
    public Optional<Integer> getSignalLevel(final SignalStrength signalStrength) {
        // The field starts at 0, so the result stays absent until a subclass stores a positive
        // level.
        return level > 0 ? Optional.of(level) : Optional.<Integer>absent();
    }

    protected String findKeyContaining(final Map<String, Object> params, final String value) {
        for (String key : params.keySet()) {
            if (key.toLowerCase().contains(value.toLowerCase())) {
                return key;
            }
        }
        // Matching is a case-insensitive substring test in the map's iteration order. With no
        // match the search text itself is returned, so a later lookup by that text simply misses.
        return value;
    }

    protected void setLevel(int level) {
        this.level = level;
    }
}
