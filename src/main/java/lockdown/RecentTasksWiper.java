/*
 * RecentHistoryCleaner that clears recent tasks by calling wipeRecentTasks directly on the
 * injected Knox KioskMode instance.
 */
package lockdown;

import com.samsung.android.knox.kiosk.KioskMode;

import javax.inject.Inject;

import app.lockdown.ProfileSwitchException;
import app.recents.RecentHistoryCleaner;

/**
 * Implementation of the RecentHistoryCleaner for Samsung devices
 */
public class RecentTasksWiper implements RecentHistoryCleaner {
    private final KioskMode kioskMode;

    @Inject
    public RecentTasksWiper(KioskMode kioskMode) {
        this.kioskMode = kioskMode;
    }

    @Override
    public void clearRecentHistory() throws ProfileSwitchException {
        // This body itself never throws the declared ProfileSwitchException.
        kioskMode.wipeRecentTasks();
    }
}
