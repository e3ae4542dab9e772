/*
 * Enum of Wi-Fi security modes, each with a mode value and a nativeMode number; apart from NONE's
 * 0, each mode value is a single bit. fromMode and the companion's fromMask turn a bitmask into
 * one mode. They scan PRIORITIZED_MODES, which the static block builds once sorted by mode from
 * highest to lowest, and return the first mode whose bit is set.
 */
package wifi;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum WifiSecurityMode {
    NONE(0, -1),
    TLS(1, 1),
    TTLS(2, 2),
    LEAP(4, -1),
    PEAP(8, 0),
    FAST(16, -1);

    private final int mode;
    private final int nativeMode;

    WifiSecurityMode(int mode, int nativeMode) {
        this.mode = mode;
        this.nativeMode = nativeMode;
    }

    public static final WifiSecurityModeCompanion Companion = new WifiSecurityModeCompanion(null);

    public final int getMode() {
        return this.mode;
    }

    public final int getNativeMode() {
        return this.nativeMode;
    }

    public static final WifiSecurityMode fromMode(int mode) {
        return Companion.fromMask(mode);
    }

    public static final class WifiSecurityModeCompanion {
        public WifiSecurityModeCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private WifiSecurityModeCompanion() {}

        public final WifiSecurityMode fromMask(int mask) {
            final Iterator<WifiSecurityMode> iterator = getPrioritizedModes().iterator();
            while (iterator.hasNext()) {
                WifiSecurityMode result = iterator.next();
                // The highest set bit wins: mask 10 (8|2) returns PEAP, not TTLS. NONE's mode is 0
                // and never matches, so a mask with no known bits, such as 0 or 32, falls through
                // to NONE.
                if ((result.getMode() & mask) > 0) {
                    return result;
                }
            }
            return NONE;
        }

        public final List<WifiSecurityMode> getPrioritizedModes() {
            // Returns the shared mutable list itself, so reordering it changes what fromMask picks
            // for every caller.
            return WifiSecurityMode.PRIORITIZED_MODES;
        }
    }

    private static final List<WifiSecurityMode> PRIORITIZED_MODES;

    static {
        WifiSecurityMode[] values = values();
        PRIORITIZED_MODES = CollectionsKt.mutableListOf(Arrays.copyOf(values, values.length));
        // highest mode value first
        final Function2<WifiSecurityMode, WifiSecurityMode, Integer> comparator = new Function2<WifiSecurityMode, WifiSecurityMode, Integer>() {
            @Override
            public final Integer invoke(WifiSecurityMode a, WifiSecurityMode b) {
                // The subtraction cannot overflow because mode values stay between 0 and 16; the
                // resulting order is FAST, PEAP, LEAP, TTLS, TLS, NONE.
                return b.mode - a.mode;
            }
        };
        CollectionsKt.sortWith(PRIORITIZED_MODES, (a, b) -> ((Number) comparator.invoke(a, b)).intValue());
    }

    private static final EnumEntries<WifiSecurityMode> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<WifiSecurityMode> getEntries() {
        return $ENTRIES;
    }
}
