package net.quaritor.mobicontrol.ui;

import zh.a_2;
import zh.b_2;

/**
 * Broadcast actions known by the application.
 */
public enum BroadcastAction {
    ACTION_SCREEN_OFF,

    ACTION_SCREEN_ON;

    private static final a_2<BroadcastAction> ENTRIES = b_2.a(values());

    /**
     * Always returns the same instance, built once from values().
     */
    public static a_2<BroadcastAction> getEntries() {
        return ENTRIES;
    }
}
