/*
 * Keeps the Honeywell autoinstall package out of lockdown. The disable and enable hooks are
 * overridden to walk the list one package at a time and skip that package. After enabling, it
 * broadcasts an autoconfig-end intent to remove a possible splash screen.
 */
package lockdown;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.common.collect.ImmutableCollection;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.recents.RecentHistoryCleaner;

/**
 * Lockdown that never disables or enables the Honeywell autoinstall package.
 */
public class HoneywellAutoinstallLockdown extends SamsungLauncherLockdown {
    private static final Logger LOG = LoggerFactory.getLogger(HoneywellAutoinstallLockdown.class);


    /**
     * Compared ignoring case, so an entry with different casing is skipped as well.
     */
    private static final String APP_AUTOINSTALL = "com.honeywell.systemtools.autoinstall";

    /**
     * Broadcast sent to remove a possible splash screen.
     */
    private static final String INTENT_ACTION_AUTOCONFIG_END =
            "android.intent.action.autoconfig_end";

    /**
     * Constructor
     *
     * @param context               the context
     * @param applicationService    the application service
     * @param applicationController the application controller
     * @param lockdownSettings      the lockdown settings
     * @param packageManager        the package manager
     * @param historyCleaner        the history cleaner
     * @param kioskActivityLauncher the kiosk activity launcher
     */
    @Inject
    public HoneywellAutoinstallLockdown(final Context context,
                                        final ApplicationService applicationService,
                                        final ApplicationControlManager applicationController,
                                        final LockdownSettingsStore lockdownSettings,
                                        final PackageManager packageManager,
                                        final RecentHistoryCleaner historyCleaner,
                                        final KioskActivityLauncher kioskActivityLauncher) {
        super(context, applicationService, applicationController, lockdownSettings, packageManager, historyCleaner, kioskActivityLauncher);
    }

    /**
     * Sends a plain broadcast with only the action set, no extras, through the context that
     * getContext returns.
     */
    private void sendSplashRemovalBroadcast() {
        Intent intent = new Intent(INTENT_ACTION_AUTOCONFIG_END);
        getContext().sendBroadcast(intent);
        LOG.debug("remove the possible splash");
    }


    /**
     * Replaces the batch call with one disableApp call per package. For example, [a,
     * com.honeywell.systemtools.autoinstall, b] disables a and b and logs "ignore" for the middle
     * entry.
     */
    @Override
    protected void disableApps(final List<String> apps) {
        for (String packageName : apps) {
            if (APP_AUTOINSTALL.equalsIgnoreCase(packageName)) {
                LOG.warn("ignore:{}", packageName);
            } else {
                disableApp(packageName);
                LOG.warn("disable:{}", packageName);
            }
        }
    }

    /**
     * Like disableApps, enables one package at a time and skips the autoinstall package.
     */
    @Override
    protected void enableApps(final ImmutableCollection<String> apps) {
        for (String packageName : apps) {
            if (APP_AUTOINSTALL.equalsIgnoreCase(packageName)) {
                LOG.warn("ignore:{}", packageName);
            } else {
                enableApp(packageName);
                LOG.warn("enable:{}", packageName);
            }
        }
        // Sent after the loop on every call, even when the list is empty or every entry was
        // skipped.
        sendSplashRemovalBroadcast();
    }


}
