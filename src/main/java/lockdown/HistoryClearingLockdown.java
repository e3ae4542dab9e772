package lockdown;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;

import app.lockdown.ProfileSwitchException;

import app.recents.RecentHistoryCleaner;

/**
 * The type History clearing lockdown.
 */
@Subscriber
public class HistoryClearingLockdown extends PackageLockdownManager {
    private static final Logger LOG = LoggerFactory.getLogger(HistoryClearingLockdown.class);

    private final RecentHistoryCleaner historyCleaner;
    private final LockdownSettingsStore lockdownSettings;
    private final ManualBlacklistManager manualBlacklistManager;

    /**
     * Instantiates a new History clearing lockdown.
     *
     * @param context                the context
     * @param packageManager         the package manager
     * @param historyCleaner         the history cleaner
     * @param lockdownSettings       the lockdown settings
     * @param manualBlacklistManager the manual blacklist manager
     * @param kioskActivityLauncher  the kiosk activity launcher
     */
    @Inject
    public HistoryClearingLockdown(final Context context,
                                   final PackageManager packageManager,
                                   final RecentHistoryCleaner historyCleaner,
                                   final LockdownSettingsStore lockdownSettings,
                                   final ManualBlacklistManager manualBlacklistManager,
                                   final KioskActivityLauncher kioskActivityLauncher) {
        super(context, packageManager, kioskActivityLauncher);
        this.historyCleaner = historyCleaner;
        this.lockdownSettings = lockdownSettings;
        this.manualBlacklistManager = manualBlacklistManager;
    }

    @Override
    public void stop() throws ProfileSwitchException {
        LOG.debug("starts ");
        if (lockdownSettings.isAfwSoftBlockingEnabled() || manualBlacklistManager.isActive()) {
            LOG.debug("start clearing history");
            historyCleaner.clearRecentHistory();
        }
        super.stop();
    }
}
