package app.recents;

import app.lockdown.ProfileSwitchException;

/**
 * Clears the device's recent apps history (the recent tasks) when a lockdown profile is applied.
 * Each device kind has its own way: the platform's task remover, Knox kiosk mode, Zebra MX.
 */
public interface RecentHistoryCleaner {
    void clearRecentHistory() throws ProfileSwitchException;
}
