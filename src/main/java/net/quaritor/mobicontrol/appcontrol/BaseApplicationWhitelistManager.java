/*
 * Applies whitelist-mode application control by blocking every launchable app on the device that
 * is not covered by the policy list (after macro resolution) or by a fixed set of always-allowed
 * apps. applyWhitelist works out the set to block, records it in whitelist settings storage, then
 * disables those apps through the application control manager. removeWhitelist reads that stored
 * set back, re-enables it and clears storage, so the stored list is what links the two calls. Apps
 * blocked one at a time through blockNewlyAddedNotWhitelistedApplications are appended to the same
 * stored list. Bulk block and unblock are synchronized on this instance, so they do not interleave
 * with each other.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Joiner;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseApplicationWhitelistManager implements ApplicationWhitelistManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseApplicationWhitelistManager.class);

    private static final String QUICK_SEARCH_APP = "com.google.android.googlequicksearchbox";

    private final ApplicationWhitelistSettingsStorage whitelistSettingsStorage;
    private final ApplicationControlManager applicationControlManager;
    private final PackageManagerHelper packageManagerHelper;
    private final ApplicationService applicationService;

    @Inject
    public BaseApplicationWhitelistManager(
            final ApplicationWhitelistSettingsStorage whitelistSettingsStorage,
            final ApplicationControlManager applicationControlManager,
            final PackageManagerHelper packageManagerHelper,
            final ApplicationService applicationService) {
        this.whitelistSettingsStorage = whitelistSettingsStorage;
        this.applicationControlManager = applicationControlManager;
        this.packageManagerHelper = packageManagerHelper;
        this.applicationService = applicationService;
    }

    @Override
    public void applyWhitelist(final ApplicationList applicationList) throws ApplicationWhitelistManagerException {
        final long startTime = System.currentTimeMillis();
        LOGGER.debug("begin apply");

        // Only lists in whitelist mode do anything; any other mode returns without touching
        // storage or app state.
        if (applicationList.isSameMode(ProgramControlMode.WHITELIST)) {
            final Collection<String> packagesToBlock = getPackagesToBlacklist(applicationList);
            // Storage is written before the apps are disabled, so removeWhitelist can later find
            // every package this call tried to block.
            whitelistSettingsStorage.updateBlockedApps(packagesToBlock);
            blockApplications(packagesToBlock);
        }

        LOGGER.debug("end apply {duration={}}", System.currentTimeMillis() - startTime);
    }

    /**
     * Each policy entry may resolve to several package names. Their union with the
     * always-whitelisted apps is the allowed set, and the result is every launchable app outside
     * it, in the order the device reports them. Example: policy [a], always-allowed [c], device
     * [a, b, c] gives [b].
     */
    protected Collection<String> getPackagesToBlacklist(final ApplicationList applicationList) {
        final List<String> resolvedNames = new ArrayList<>();
        for (final String packageName : applicationList.getPackageNames()) {
            for (final String resolvedName : ApplicationMacroResolver.resolvePackageName(packageName)) {
                resolvedNames.add(resolvedName);
            }
        }
        // The LinkedHashSet drops duplicates and gives constant-time contains checks for the loop
        // below.
        final Set<String> whitelistedApps = new LinkedHashSet<>(resolvedNames);
        whitelistedApps.addAll(getAlwaysWhitelistApps());

        final Collection<String> packagesToBlock = new ArrayList<>();
        // Only launchable apps are candidates, so a package the helper does not report as
        // launchable is never blocked here.
        for (final String appName : getApplicationsOnDevice()) {
            if (!whitelistedApps.contains(appName)) {
                packagesToBlock.add(appName);
            }
        }
        return packagesToBlock;
    }

    /**
     * Applications which are automatically to be whitelisted.
     */
    public Collection<String> getAlwaysWhitelistApps() {
        // The allowed set is built from three sources: the launchers reported by the application
        // service, the package name from the package manager helper, and the fixed search app.
        // Duplicates are harmless because the caller folds them into a set.
        final List<String> whitelistApps = new ArrayList<>();

        whitelistApps.addAll(applicationService.getNonSotiLaunchers());
        whitelistApps.add(packageManagerHelper.getPackageName());
        whitelistApps.add(QUICK_SEARCH_APP);

        LOGGER.debug("Whitelisted by default {}", whitelistApps);

        return whitelistApps;
    }

    @Override
    public void removeWhitelist() throws ApplicationWhitelistManagerException {
        LOGGER.debug("begin remove");

        // Only packages recorded by applyWhitelist or blockNewlyAddedNotWhitelistedApplications
        // are unblocked; apps blocked by any other path are left as they are.
        final Collection<String> blockedApps = whitelistSettingsStorage.getBlockedApps();

        final Collection<String> failedApps = unblockApplications(blockedApps);
        // The stored section is cleared even when some apps failed to unblock, so those apps
        // appear only in the warning below and are not in storage for a later call.
        whitelistSettingsStorage.clearBlockedSection();

        if (!failedApps.isEmpty()) {
            LOGGER.warn("Apps [{}] were not unblocked", Joiner.on(',').useForNull("null").join(failedApps) + ",");
        }

        LOGGER.debug("end remove");
    }

    @Override
    public void blockNewlyAddedNotWhitelistedApplications(final String packageName) throws ApplicationWhitelistManagerException {
        LOGGER.debug("begin block new - packageName: {}", packageName);
        try {
            // If disabling throws, the error is wrapped and the package is never added to storage.
            // Storage therefore only gains packages whose disable call returned normally.
            applicationControlManager.disableApplicationLaunch(packageName);
        } catch (final ApplicationControlManagerException e) {
            throw new ApplicationWhitelistManagerException("Failed to block application " + packageName, e);
        }

        whitelistSettingsStorage.addBlockedApp(packageName);
        LOGGER.debug("end block new");
    }

    private Collection<String> getApplicationsOnDevice() {
        try {
            // Checked exceptions from the helper are rethrown unchanged through sneakyThrow, so
            // this method needs no throws clause. The throw keyword only satisfies the compiler,
            // because sneakyThrow itself always throws.
            return packageManagerHelper.getLaunchableApps();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private synchronized void blockApplications(final Collection<String> appsToBlock) {
        long startTime;

        LOGGER.debug("begin block {size={}}", appsToBlock.size());
        // An empty collection skips the manager call and also avoids a division by zero in the
        // average-time log. Example: 4 apps disabled in 210 ms logs 52 ms, because the division is
        // on integers.
        if (!appsToBlock.isEmpty()) {
            startTime = System.currentTimeMillis();
            applicationControlManager.disableMultiApplications(appsToBlock);
            long endTime = System.currentTimeMillis();
            LOGGER.debug("Blocked applications: {}; Average time to block one application: {} ms",
                    Joiner.on(", ").useForNull("null").join(appsToBlock),
                    (endTime - startTime) / appsToBlock.size());
        }

        LOGGER.debug("end block");
    }

    @Override
    public synchronized Collection<String> unblockApplications(final Collection<String> appsToUnblock) {
        long startTime;

        LOGGER.debug("begin unblock {size={}}", appsToUnblock.size());
        // Stays empty when there is nothing to unblock, so callers always get a non-null result.
        Collection<String> failedApps = Collections.emptyList();
        if (!appsToUnblock.isEmpty()) {
            startTime = System.currentTimeMillis();
            // The manager returns the packages it could not enable; a non-empty result is what
            // removeWhitelist reports as a warning.
            failedApps = applicationControlManager.enableMultiApplications(appsToUnblock);
            long endTime = System.currentTimeMillis();
            LOGGER.debug("Unblocked applications: {}; Average time to unblock one application: {} ms",
                    Joiner.on(", ").useForNull("null").join(appsToUnblock),
                    (endTime - startTime) / appsToUnblock.size());
        }

        LOGGER.debug("end unblock");
        return failedApps;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable propagates
        // as it is; the declared RuntimeException is never actually returned.
        throw (T) thrown;
    }
}
