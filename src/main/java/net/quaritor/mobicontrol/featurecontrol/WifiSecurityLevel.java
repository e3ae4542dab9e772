/*
 * Numeric Wifi security levels with a static lookup from an int level to its constant. The static
 * block builds a level-keyed map once when the class loads. Lookup.fromLevel, reached through the
 * Companion field, falls back to OPEN for unknown levels.
 */
package net.quaritor.mobicontrol.featurecontrol;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.ranges.RangesKt;

public enum WifiSecurityLevel {
    OPEN(0x00),
    PERSONAL(0x01),
    ENTERPRISE_EAP(0x02),
    ENTERPRISE_192(0x03);

    private static final EnumEntries<WifiSecurityLevel> ENTRIES;
    public static final Lookup Companion;
    private static final Map<Integer, WifiSecurityLevel> map;
    private final int level;

    public static EnumEntries<WifiSecurityLevel> getEntries() {
        return ENTRIES;
    }

    WifiSecurityLevel(int level) {
        this.level = level;
    }

    public final int getLevel() {
        return this.level;
    }

    static {
        EnumEntries<WifiSecurityLevel> entries;
        entries = EnumEntriesKt.enumEntries(values());
        ENTRIES = entries;
        Companion = new Lookup();
        Iterable<WifiSecurityLevel> levels = entries;
        // Capacity is sized from the entry count and floored at 16 by coerceAtLeast, and insertion
        // order follows declaration order.
        Map<Integer, WifiSecurityLevel> levelMap = new LinkedHashMap<>(
                RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(levels, 10)), 16));

        for (WifiSecurityLevel securityLevel : levels) {
            // Levels are distinct, so no entry overwrites another and all four constants can be
            // looked up.
            levelMap.put(securityLevel.level, securityLevel);
        }

        map = levelMap;
    }

    public static final class Lookup {
        private Lookup() {
        }

        public final WifiSecurityLevel fromLevel(int level) {
            // For example, level 2 gives ENTERPRISE_EAP, while 7 or -1 finds no entry and returns
            // OPEN.
            WifiSecurityLevel securityLevel = WifiSecurityLevel.map.get(level);
            if (securityLevel == null) {
                securityLevel = WifiSecurityLevel.OPEN;
            }

            return securityLevel;
        }
    }
}
