/*
 * Blocks and unblocks uninstallation of packages the MDM agent installed, and keeps two preference
 * lists of package names. The plain blocked list records packages this service blocked itself and
 * can later unblock. The permanent list records packages named in BLOCK_UNINSTALL messages, and
 * the enable path never unblocks those. Public methods and bus handlers only wrap their work in a
 * task handed to the execution pipeline, and the tasks log their errors instead of rethrowing
 * them. Disabling requires a package to be in the managed-installed list, not be the agent itself,
 * be installed, not be permanently blocked, and still allow uninstall. Enabling reverses only
 * packages found in the blocked list.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.ApplicationInfoAccessor;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import execution.DefaultsMarker;
import execution.Pipeline;
import execution.SimpleTask;

/**
 * Agent side implementation of controlling uninstall of MDM installed applications.
 * This class listens to messages on the message bus.
 */
@Subscriber
public class ApplicationUninstallBlockService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationUninstallBlockService.class);

    private final ApplicationService applicationService;
    private final ApplicationLockManager applicationLockManager;
    private final ApplicationInstallationInfoManager applicationInstallationInfoManager;
    private final ApplicationInfoAccessor applicationInfoAccessor;


    private final Pipeline executionPipeline;

    /**
     * Holds packages whose uninstall this service disabled and may re-enable. It is cleared
     * wholesale by the enable-all path.
     */
    private final BaseListedItemsPreference uninstallBlockedPreference;
    /**
     * Holds packages blocked through BLOCK_UNINSTALL messages. Only a package-uninstalled message
     * removes an entry.
     */
    private final BaseListedItemsPreference uninstallBlockedPermanentPreference;

    @Inject
    public ApplicationUninstallBlockService(final ApplicationInfoAccessor applicationInfoAccessor,
                                            final ApplicationService applicationService,
                                            final ApplicationLockManager applicationLockManager,
                                            final ApplicationInstallationInfoManager applicationInstallationInfoManager,
                                            final Pipeline executionPipeline,
                                            final UninstallBlockedPreference uninstallBlockedPreference,
                                            final UninstallBlockedPermanentPreference uninstallBlockedPermanentPreference) {
        this.applicationService = applicationService;
        this.applicationLockManager = applicationLockManager;
        this.applicationInstallationInfoManager = applicationInstallationInfoManager;
        this.applicationInfoAccessor = applicationInfoAccessor;
        this.executionPipeline = executionPipeline;
        this.uninstallBlockedPreference = uninstallBlockedPreference;
        this.uninstallBlockedPermanentPreference = uninstallBlockedPermanentPreference;
    }

    /**
     * Converts preference failures into ManagerGenericException so the caller has only one
     * exception type to handle; the same applies to the helpers below.
     */
    private void addPackage(final String packageName) throws ManagerGenericException {
        try {
            uninstallBlockedPreference.add(packageName);
        } catch (PreferenceAccessException e) {
            throw new ManagerGenericException(e);
        }
    }

    /**
     * Re-applies every stored permanent block, but only for packages that are currently installed,
     * so entries for absent packages are skipped and kept.
     */
    private void applyPermanentUninstallationBlocksInternal() throws PreferenceAccessException {
        Collection<String> permanentBlocks = uninstallBlockedPermanentPreference.read();
        for (final String packageName: permanentBlocks) {
            if (applicationInstallationInfoManager.isApplicationInstalled(packageName)) {
                LOGGER.debug("\t Disabling uninstall of {}", packageName);
                applicationLockManager.disableApplicationUninstallation(packageName);
            }
        }
    }

    /**
     * The package gets a lock only if the lookup finds it as MDM-installed and its uninstall is
     * still enabled. The lock itself is applied by the synchronized overload, which checks again.
     */
    private void disableManagedAppUninstallInternal(final String packageName) throws ManagerGenericException {
        final Optional<ApplicationInfo> mdmInstalledApplicationInfo = getMdmInstalledApplicationInfo(packageName);
        LOGGER.debug("App info = {}", mdmInstalledApplicationInfo);
        if (mdmInstalledApplicationInfo.isPresent() && mdmInstalledApplicationInfo.get().isUninstallationEnabled()) {
            disableManagedAppUninstall(mdmInstalledApplicationInfo.get());
        }
    }

    /**
     * A failure on one app is logged and the loop continues, so one bad package does not stop the
     * rest being locked.
     */
    private void disableManagedAppsUninstallInternal() throws ManagerGenericException {
        final List<String> managedInstalledList = applicationInstallationInfoManager.getManagedInstalledList();

        // When the managed list is empty, application info is never fetched.
        if (!managedInstalledList.isEmpty()) {
            for (final ApplicationInfo currentApp : applicationService.getApplicationsInfo()) {
                if (!isAgentApplication(currentApp.getPackageName()) && managedInstalledList.contains(currentApp.getPackageName())) {
                    try {
                        disableManagedAppUninstall(currentApp);
                    } catch (ManagerGenericException e) {
                        LOGGER.error("Error disabling app uninstall: {}", currentApp.getPackageName(), e);
                    }
                }
            }
        }
    }

    /**
     * If unblocking one app throws, the exception ends the loop and propagates, and the blocked
     * list is then not cleared.
     */
    private void enabledManagedAppsUninstallInternal() throws ManagerGenericException {
        // Notice this method does also remove already blocked packages
        final List<String> managedInstalledList = applicationInstallationInfoManager.getManagedInstalledList();
        // After the loop the whole blocked list is cleared, including entries the loop never
        // reached because the app was missing from the info list.
        if (!managedInstalledList.isEmpty()) {
            for (final ApplicationInfo currentApp : applicationService.getApplicationsInfo()) {
                if (!isAgentApplication(currentApp.getPackageName()) && managedInstalledList.contains(currentApp.getPackageName())) {
                    enableManagedAppsUninstall(currentApp);
                }
            }
            // All should be enabled at this point
            removeAllPackages();
        }
    }

    /**
     * The application info is fetched before the managed check. A null from the service, which is
     * also its failure fallback, becomes absent through fromNullable.
     */
    private Optional<ApplicationInfo> getMdmInstalledApplicationInfo(final String packageName) throws ManagerGenericException {
        final ApplicationInfo applicationInfo = applicationService.getApplicationInfo(packageName);
        final List<String> managedInstalledList = applicationInstallationInfoManager.getManagedInstalledList();
        // The agent test ignores case, but membership in the managed list uses exact string
        // equality.
        if (!isAgentApplication(packageName) && managedInstalledList.contains(packageName)) {
            return Optional.fromNullable(applicationInfo);
        } else {
            LOGGER.debug("Pkg {} not MDM installed!", packageName);
            return Optional.absent();
        }
    }

    /**
     * Compares the package with the agent's own package so that the agent never blocks or unblocks
     * itself.
     */
    private boolean isAgentApplication(String packageName) {
        return packageName.equalsIgnoreCase(applicationInfoAccessor.getPackageName());
    }

    private boolean isBlocked(final String packageName) throws ManagerGenericException {
        try {
            return uninstallBlockedPreference.hasItem(packageName);
        } catch (PreferenceAccessException e) {
            throw new ManagerGenericException(e);
        }
    }

    private boolean isPermanentlyBlocked(final String packageName) throws ManagerGenericException {
        try {
            return uninstallBlockedPermanentPreference.hasItem(packageName);
        } catch (PreferenceAccessException e) {
            throw new ManagerGenericException(e);
        }
    }

    private void removeAllPackages() throws ManagerGenericException {
        try {
            uninstallBlockedPreference.removeAll();
        } catch (PreferenceAccessException e) {
            throw new ManagerGenericException(e);
        }
    }

    private void removePackage(final String packageName) throws ManagerGenericException {
        try {
            uninstallBlockedPreference.remove(packageName);
        } catch (PreferenceAccessException e) {
            throw new ManagerGenericException(e);
        }
    }

    /**
     * Disables uninstall for an MDM installed app.
     *
     * @param packageName Package name.
     */
    @DefaultsMarker
    public void disableManagedAppUninstall(final String packageName) {
        // The package name is captured by the task, so the actual work happens whenever the
        // pipeline runs it, not during this call.
        executionPipeline.execute(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                try {
                    disableManagedAppUninstallInternal(packageName);
                } catch (final ManagerGenericException mge) {
                    LOGGER.error("- Error disabling {}", packageName, mge);
                }
            }
        });
    }

    /**
     * Disables uninstall for all the MDM installed apps.
     */
    @DefaultsMarker
    public void disableManagedAppsUninstall() {
        executionPipeline.execute(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                try {
                    disableManagedAppsUninstallInternal();
                } catch (final ManagerGenericException mge) {
                    LOGGER.error("- Error disabling managed apps", mge);
                }
            }
        });
    }

    /**
     * Enables uninstall for all the MDM installed apps.
     */
    @DefaultsMarker
    public void enableManagedAppsUninstall() {
        executionPipeline.execute(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                try {
                    enabledManagedAppsUninstallInternal();
                } catch (final ManagerGenericException mge) {
                    LOGGER.error("- Error enabling managed apps", mge);
                }
            }
        });
    }

    /**
     * Runs when the feature is applied and re-asserts every permanent block, for example after a
     * restart. The message contents are not read.
     */
    @DefaultsMarker
    @Subscriptions(@Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature"))
    public void onApplyPermanentUninstallBlocks(Message2 message) {
        LOGGER.debug("- begin");
        executionPipeline.execute(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                try {
                    applyPermanentUninstallationBlocksInternal();
                } catch (final PreferenceAccessException pae) {
                    LOGGER.error("- Error blocking uninstallations ", pae);
                }
            }
        });
        LOGGER.debug("- end");
    }

    /**
     * Adds the package from the message to the permanent block list and disables its uninstall.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BLOCK_UNINSTALL"))
    @DefaultsMarker
    public void onPackageBlockUninstallPersist(final Message2 message) {
        LOGGER.debug("- begin");
        // The package extra is read on the calling thread, before the task is queued.
        final String packageName = message.getExtras().getString("package");
        LOGGER.debug("- packageName: {}", packageName);
        executionPipeline.execute(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                try {
                    uninstallBlockedPermanentPreference.add(packageName);
                } catch (final PreferenceAccessException e) {
                    LOGGER.error("Could not add package to preferences: {}", packageName, e);
                }
                // Uninstall is disabled even if saving to the permanent list failed. Unlike the
                // managed paths, it skips the installed and managed checks.
                applicationLockManager.disableApplicationUninstallation(packageName);
            }
        });
        LOGGER.debug("- end");
    }

    /**
     * Removes an uninstalled package from the permanent block list.
     */
    @Subscriptions(@Subscription(action = "", value = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED"))
    @DefaultsMarker
    public void onPackageRemoved(final Message2 message) {
        // Only the permanent list is updated; the plain blocked list keeps any entry for this
        // package until the enable-all path clears it.
        final String packageName = message.getExtras().getString("package");
        LOGGER.debug("- packageName: {}", packageName);
        executionPipeline.execute(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                try {
                    uninstallBlockedPermanentPreference.remove(packageName);
                } catch (final PreferenceAccessException e) {
                    LOGGER.error("Could not remove package from preferences: {}", packageName, e);
                }
            }
        });
    }

    /**
     * Both per-app mutators are synchronized on this instance, so a check and its matching lock
     * change plus list update cannot interleave with the opposite operation.
     */
    private synchronized void disableManagedAppUninstall(final ApplicationInfo app) throws ManagerGenericException {
        // Permanently blocked packages are skipped here so they are never added to the plain
        // blocked list, which the enable path could later undo.
        if (applicationInstallationInfoManager.isApplicationInstalled(app.getPackageName()) && !isPermanentlyBlocked(app.getPackageName())) {
            if (app.isUninstallationEnabled()) {
                LOGGER.debug("\t Disabling uninstall of {}", app.getPackageName());
                applicationLockManager.disableApplicationUninstallation(app.getPackageName());
                addPackage(app.getPackageName());
            }
        }
    }

    /**
     * Example: a managed app previously locked here has uninstall disabled, is not permanent, and
     * is in the blocked list. Its uninstall is re-enabled and its entry removed. An app locked by
     * some other means is left alone because it is absent from the blocked list.
     */
    private synchronized void enableManagedAppsUninstall(final ApplicationInfo currentApp) throws ManagerGenericException {
        if (!currentApp.isUninstallationEnabled() && !isPermanentlyBlocked(currentApp.getPackageName())) {
            if (isBlocked(currentApp.getPackageName())) {
                LOGGER.debug("\t Enabling uninstall of {}", currentApp.getPackageName());
                // The second argument is passed as false; its meaning is defined by the lock
                // manager.
                applicationLockManager.enableApplicationUninstallation(currentApp.getPackageName(), false);
                removePackage(currentApp.getPackageName());
            }
        }
    }


}
