/*
 * Applies and rolls back an application blacklist built from stored app-control settings.
 * applyWithSettings can first store new settings and then loads the list. A non-empty list in
 * BLACKLIST mode is applied only if the stored mode is also BLACKLIST. Rollback uses the same
 * loaded list and can clean up the settings first. Before the list goes to the blacklist manager
 * for applying or removing, packages reported as recent components by the lockdown source are
 * excluded from it. refreshForPackage blocks a single package when a blacklist entry, after macro
 * resolution, covers it.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.feature.Feature;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import lockdown.LockdownBlacklistSource;

import app.util2.KeyValueStore;

import java.util.Collection;

import net.quaritor.mobicontrol.admin.AdminModeManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseAppControlProcessor implements Feature {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseAppControlProcessor.class);
    private final ApplicationControlSettingsStorage settingsStorage;
    private final AdminModeManager adminModeManager;
    private final LockdownBlacklistSource lockdownRestrictionService;
    private final ApplicationBlackListManager blacklistManager;

    @Inject
    BaseAppControlProcessor(final ApplicationControlSettingsStorage settingsStorage,
                            final LockdownBlacklistSource lockdownRestrictionService,
                            final AdminModeManager adminModeManager,
                            final ApplicationBlackListManager blacklistManager) {
        this.settingsStorage = settingsStorage;
        this.adminModeManager = adminModeManager;
        this.lockdownRestrictionService = lockdownRestrictionService;
        this.blacklistManager = blacklistManager;
    }


    /**
     * The exclusion is called on the list object itself and its return value is not used, so the
     * manager receives the same instance that is logged.
     */
    private void applyBlacklist(final ApplicationList blacklist) {
        blacklist.excludePackages(lockdownRestrictionService.getRecentComponents());

        blacklistManager.applyBlacklist(blacklist);
        LOGGER.info("blacklist applied: {}", blacklist);
    }

    private void applyInternal(final String sender, final ApplicationList blacklist) {
        LOGGER.debug("begin apply {sender: {}}", sender);

        final Optional<ProgramControlMode> mode = settingsStorage.getMode();
        // The list's own mode was already checked when it was loaded. Here the stored mode must
        // also be present and BLACKLIST, otherwise nothing is applied.
        if (mode.isPresent() && mode.get() == ProgramControlMode.BLACKLIST) {
            applyBlacklist(blacklist);
        }

        LOGGER.debug("end apply");
    }

    /**
     * Errors from the manager are logged and not rethrown, so the caller's loop ends normally even
     * when blocking fails.
     */
    private static void blockNewPackageInternal(final String packageName, final ApplicationBlackListManager blacklistManager) {
        try {
            blacklistManager.blockNewlyAddedBlacklistedApplication(packageName);
        } catch (final ApplicationBlacklistManagerException blacklistException) {
            LOGGER.error("Failed to refresh blacklist for package : {}", packageName, blacklistException);
        }
    }


    private Optional<ApplicationList> getBlacklistFromSettings() {
        final ApplicationList blacklist = settingsStorage.getApplicationList();

        // Returns absent for an empty list or a list not in BLACKLIST mode. Every public entry
        // point then does nothing.
        if (blacklist.isEmpty() || !blacklist.isSameMode(ProgramControlMode.BLACKLIST)) {
            return Optional.absent();
        }

        return Optional.of(blacklist);
    }

    private void rollbackBlacklist(final ApplicationList blacklist) {
        blacklist.excludePackages(lockdownRestrictionService.getRecentComponents());

        blacklistManager.removeBlacklist(blacklist);

        LOGGER.info("blacklist wiped: {}", blacklist);
    }

    private void rollbackInternal(final String sender, final ApplicationList blacklist) {
        LOGGER.debug("begin rollback {sender: {}}", sender);

        rollbackBlacklist(blacklist);

        LOGGER.debug("end rollback");
    }

    /**
     * A null settings argument means the previously stored settings are used as they are.
     */
    public void applyWithSettings(final String sender, final KeyValueStore settings) {

        //if settings are given, store them locally
        if (settings != null) {
            settingsStorage.writeSettings(settings);
        }

        final Optional<ApplicationList> blacklist = getBlacklistFromSettings();
        if (blacklist.isPresent()) {
            applyInternal(sender, blacklist.get());
        }
    }

    public AdminModeManager getAdminModeManager() {
        return adminModeManager;
    }


    /**
     * Each stored entry can be a macro, so it is resolved to concrete package names before
     * matching. The first entry whose names include the package triggers one block and ends the
     * loop. A package in the lockdown recent components is never blocked here.
     */
    void refreshForPackage(final String packageName) {
        final Optional<ApplicationList> blacklist = getBlacklistFromSettings();
        if (blacklist.isPresent()) {
            for (final String packages : blacklist.get().getPackageNames()) {
                final Collection<String> packageSet = ApplicationMacroResolver.resolvePackageName(packages);

                if (packageSet.contains(packageName)
                        && !lockdownRestrictionService.getRecentComponents().contains(packageName)) {
                    blockNewPackageInternal(packageName, blacklistManager);
                    break;
                }
            }
        }
    }

    /**
     * Rollback works only when a BLACKLIST-mode list is stored. It needs no stored-mode check,
     * unlike apply.
     */
    public void rollbackWithSettings(final String sender,
                                     final boolean cleanupSettings) {

        final Optional<ApplicationList> blacklist = getBlacklistFromSettings();

        if (blacklist.isPresent()) {
            // Settings are cleaned before the rollback runs, but the rollback still uses the list
            // loaded beforehand.
            if (cleanupSettings) {
                settingsStorage.cleanupSettings(blacklist.get());
            }

            rollbackInternal(sender, blacklist.get());
        }
    }
}
