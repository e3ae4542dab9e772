/*
 * Singleton launcher lockdown that brings the home screen to the front after the superclass
 * enforce step. It also overrides how single packages are disabled and enabled. Disabling sets the
 * package's enabled state through PackageManager. Enabling first makes sure the application
 * control manager allows launching, then sets the enabled state. Each package call catches and
 * logs its exception, so a caller looping over many packages goes on after a failure.
 */
package lockdown;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.recents.RecentHistoryCleaner;
import app.lockdown3.HomeIntents;
import app.util2.Preconditions2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class LauncherRecoveryManager extends SamsungLauncherLockdown {
    private static final Logger logger = LoggerFactory.getLogger(LauncherRecoveryManager.class);
    /**
     * Set from the constructor argument; disableApp and enableApp use it for the enabled-state
     * calls.
     */
    private final PackageManager packageManager2;

    @Inject
    public LauncherRecoveryManager(final Context context,
                                   final ApplicationService applicationService,
                                   final ApplicationControlManager applicationControlManager,
                                   final LockdownSettingsStore settings,
                                   final PackageManager packageManager,
                                   final RecentHistoryCleaner applicationPolicyHelper,
                                   final KioskActivityLauncher kioskActivityLauncher) {
        super(context, applicationService, applicationControlManager, settings, packageManager, applicationPolicyHelper, kioskActivityLauncher);
        this.packageManager2 = packageManager;
        Preconditions2.checkNotNullWithMessage(packageManager, "packageManager parameter can't be null.");
    }

    private void startHomeScreen() {
        logger.debug("Call");
        final Intent appIntent = HomeIntents.createHomeIntent();
        appIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(appIntent);
    }

    /**
     * Home starts only after super.enforce() returns, so the home intent follows whatever the
     * superclass applied.
     */
    @Override
    public void enforce() {
        super.enforce();
        startHomeScreen();
    }

    @Override
    protected void disableApp(final String packageName) {
        try {
            packageManager2.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        } catch (final IllegalArgumentException exception) {
            logger.warn("Error enabling recovery launchers {}", packageName, exception);
        }
    }

    @SuppressLint("VisibleForTests")
    @Override
    protected void enableApp(final String packageName) {
        try {
            if (getApplicationControlManager().isApplicationLaunchEnabled(packageName)) {
                logger.debug("Enable launcher");
            } else {
                logger.debug("Enable launcher [{}]", packageName);
                getApplicationControlManager().enableApplicationLaunch(packageName);
            }
            packageManager2.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        } catch (final ApplicationControlManagerException exception) {
            logger.warn("Error enabling application launch: {}", packageName, exception);
        }
    }
}
