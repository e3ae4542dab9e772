/*
 * Lists the lockdown modes, each with a numeric profile id and a section name, and resolves a
 * stored profile id back to a mode through the lookup held in Companion.
 */
package net.quaritor.mobicontrol.lockdown;

import java.util.Iterator;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * All profile types to activate the various lockdown modes for.
 */
public enum LockdownMode {
    SPEED(1, "Speed"),
    KIOSK(2, "Kiosk"),
    KIOSK_POST_AUTH(3, "KioskPostAuth"),
    CELLULAR(4, "KioskCellular"),
    BATTERY(5, "KioskBattery"),
    DISCONNECT(6, "KioskDisconnect"),
    GEOFENCE(7, "KioskGeofence");

    /**
     * The only lookup instance, since its constructor is private.
     */
    public static final LockdownModeLookup Companion = new LockdownModeLookup();
    /**
     * Built once from values(), so every lookup reuses the same entry list.
     */
    private final static EnumEntries<LockdownMode> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int profileId;
    private final String profileSectionName;

    LockdownMode(int profileId, String profileSectionName) {
        this.profileId = profileId;
        this.profileSectionName = profileSectionName;
    }

    public static EnumEntries<LockdownMode> getEntries() {
        return ENTRIES;
    }

    public final int getProfileId() {
        return profileId;
    }

    public final String getProfileSectionName() {
        return profileSectionName;
    }

    public static final class LockdownModeLookup {

        private LockdownModeLookup() {
        }

        /** Finds the mode with the specified profile id, falling back to {@link LockdownMode#KIOSK}. */
        public LockdownMode findByProfileId(int profileId) {
            // Linear scan in declaration order. Ids 1 to 7 each map to one mode, for example 4
            // gives CELLULAR, while 0 or any other unmatched id gives KIOSK, so callers never
            // receive null.
            Iterator<LockdownMode> iterator = LockdownMode.getEntries().iterator();
            while (iterator.hasNext()) {
                LockdownMode mode = iterator.next();
                if (mode.getProfileId() == profileId) {
                    return mode;
                }
            }

            return KIOSK;
        }
    }
}
