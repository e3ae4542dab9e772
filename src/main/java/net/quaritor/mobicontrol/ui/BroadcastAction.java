/*
 * Lists the screen on and screen off broadcasts that a BroadcastReceiverAdapter can report to its
 * callback.
 */
package net.quaritor.mobicontrol.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Broadcast actions known by the application.
 */
public enum BroadcastAction {
    ACTION_SCREEN_OFF,

    ACTION_SCREEN_ON;

    /**
     * Built once from values() so getEntries returns the same list each time.
     */
    private static final EnumEntries<BroadcastAction> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<BroadcastAction> getEntries() {
        return ENTRIES;
    }
}
