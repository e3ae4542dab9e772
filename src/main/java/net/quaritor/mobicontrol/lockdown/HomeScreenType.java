/*
 * Defines the two home screen kinds, MC with id 0 and SNAP with id 1, and turns a stored numeric
 * id back into a kind. The lookup is reached through the static Companion instance and scans
 * getEntries in declaration order, so MC is checked before SNAP.
 */
package net.quaritor.mobicontrol.lockdown;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Iterator;

public enum HomeScreenType {
    MC(0),
    SNAP(1);

    /**
     * Built once from values() when the class loads; fromHomeScreenId iterates over this list.
     */
    private static final EnumEntries<HomeScreenType> ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final HomeScreenTypeLookup Companion = new HomeScreenTypeLookup(null);

    private final int homeScreenId;

    private HomeScreenType(final int homeScreenId) {
        this.homeScreenId = homeScreenId;
    }

    public static EnumEntries<HomeScreenType> getEntries() {
        return ENTRIES;
    }

    public final int getHomeScreenId() {
        return homeScreenId;
    }

    public static final class HomeScreenTypeLookup {
        // Falls back to MC when no type has the given id
        public final HomeScreenType fromHomeScreenId(int profileType) {
            Object found;
            {
                EnumEntries<HomeScreenType> entries = HomeScreenType.getEntries();
                Iterator<HomeScreenType> iterator = entries.iterator();

                Object element;
                Object match;
                // Yields the first entry whose id equals profileType, or null when the iterator
                // runs out. For example, 1 stops at SNAP, while 5 checks both entries and yields
                // null, which the check below turns into MC.
                while(true) {
                    if (iterator.hasNext()) {
                        element = iterator.next();
                        HomeScreenType candidate = (HomeScreenType)element;
                        if (candidate.getHomeScreenId() != profileType) {
                            continue;
                        }

                        match = element;
                        break;
                    }

                    match = null;
                    break;
                }

                found = match;
            }

            HomeScreenType type = (HomeScreenType)found;
            if (type == null) {
                type = HomeScreenType.MC;
            }

            return type;
        }

        private HomeScreenTypeLookup() {
        }

        /**
         * The marker argument is ignored; it only forwards to the private constructor so Companion
         * can be built with a null marker.
         */
        public HomeScreenTypeLookup(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
