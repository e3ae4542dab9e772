/*
 * Disables launcher packages when lockdown starts and enables packages again on enforce. start
 * merges the launchers configured in the settings store with the launch-intent-free apps reported
 * by the application service, stores the merged list, and disables it in one batch. enforce
 * enables the packages that the settings store returns from getLauncherPackages. The batch calls
 * go through the application control manager that the base class holds. Subclasses can override
 * disableApps and enableApps to filter packages or handle them one at a time through disableApp
 * and enableApp.
 */
package lockdown;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.common.collect.ImmutableCollection;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.text.Joiner2;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.recents.RecentHistoryCleaner;

/**
 * Base class for application lockdown that disables launcher applications.
 */
public abstract class ApplicationLockdownBase extends BaseKioskLockdown {
    private static final Logger LOG = LoggerFactory.getLogger(ApplicationLockdownBase.class);

    /**
     * Supplies the launch-intent-free apps that start adds to the disable list.
     */
    protected final ApplicationService applicationService;
    /**
     * Read for the configured launchers and written with the merged list in start; a separate
     * reference from the one handed to the superclass constructor.
     */
    protected final LockdownSettingsStore lockdownSettings;
    protected final Context context;

    /**
     * Instantiates a new Abstract application lockdown.
     *
     * @param context                   the context
     * @param applicationService        the application service
     * @param applicationControlManager the application control manager
     * @param lockdownSettings          the lockdown settings
     * @param packageManager            the package manager
     * @param historyCleaner            the history cleaner
     * @param kioskActivityLauncher     the kiosk activity launcher
     */
    @Inject
    public ApplicationLockdownBase(final Context context,
                                   final ApplicationService applicationService,
                                   final ApplicationControlManager applicationControlManager,
                                   final LockdownSettingsStore lockdownSettings,
                                   final PackageManager packageManager,
                                   final RecentHistoryCleaner historyCleaner,
                                   final KioskActivityLauncher kioskActivityLauncher) {
        // The base class keeps the control manager that getApplicationControlManager returns to
        // the enable and disable helpers below.
        super(context, lockdownSettings, packageManager, historyCleaner, applicationControlManager, kioskActivityLauncher);
        this.applicationService = applicationService;
        this.lockdownSettings = lockdownSettings;
        this.context = context;
    }

    /**
     * Configured launchers come first, in their own order, followed by each launch-intent-free app
     * that is not already a configured launcher. For example, launchers [A, B] and free apps [B,
     * C] give [A, B, C]. Duplicates inside either source are not removed, because contains only
     * checks the configured launchers.
     */
    @Override
    public void start() {
        ImmutableCollection<String> lockdownLaunchers = lockdownSettings.getLauncherPackages();
        ImmutableCollection<String> launchIntentFreeApps = applicationService.getNonSotiLaunchers();
        List<String> disableApplication = new ArrayList<String>();
        for (String lockdownLauncher : lockdownLaunchers) {
            disableApplication.add(lockdownLauncher);
        }
        for (String launchIntentFreeApp : launchIntentFreeApps) {
            // Only checks against the configured launchers, so the same free app listed twice is
            // added twice.
            if (!lockdownLaunchers.contains(launchIntentFreeApp)) {
                disableApplication.add(launchIntentFreeApp);
            }
        }
        // The merged list is stored before the disable call runs.
        lockdownSettings.setLauncherList(disableApplication);
        disableApps(disableApplication);
    }


    /**
     * Enables whatever getLauncherPackages returns at this moment; start does not pass its list
     * here.
     */
    @Override
    public void enforce() {
        enableApps(lockdownSettings.getLauncherPackages());
    }


    @SuppressLint("VisibleForTests")
    protected void disableApps(final List<String> apps) {
        // The whole list goes to the control manager in one call. No exception is caught here,
        // unlike in disableApp.
        getApplicationControlManager().disableMultiApplications(apps);
        // Logs the packages joined by commas, for example "disable: a,b".
        LOG.warn("disable: {}", Joiner2.on(",").join(apps));
    }

    @SuppressLint("VisibleForTests")
    protected void disableApp(final String app) {
        // A failure is logged at debug level and not rethrown, so callers that loop over packages
        // keep going.
        try {
            getApplicationControlManager().disableApplicationLaunch(app);
        } catch (final ApplicationControlManagerException e) {
            LOG.debug("Error enabling recovery launchers {}", app, e);
        }
    }

    @SuppressLint("VisibleForTests")
    protected void enableApps(final ImmutableCollection<String> apps) {
        // Batch counterpart of enableApp; the log line joins the package names with commas.
        getApplicationControlManager().enableMultiApplications(apps);
        LOG.warn("enable:{}", Joiner2.on(",").join(apps));
    }

    @SuppressLint("VisibleForTests")
    protected void enableApp(final String app) {
        // An ApplicationControlManagerException is logged at error level and swallowed; the method
        // returns normally either way.
        try {
            getApplicationControlManager().enableApplicationLaunch(app);
        } catch (final ApplicationControlManagerException e) {
            LOG.error("Error enabling application launch: {}", app, e);
        }
    }
}
