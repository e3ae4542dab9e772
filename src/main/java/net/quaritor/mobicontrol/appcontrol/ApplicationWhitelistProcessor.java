package net.quaritor.mobicontrol.appcontrol;

import app.feature.Feature;
import app.feature.FeatureException;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import lockdown.LockdownBlacklistSource;

import app.util2.KeyValueStore;

import java.util.Collection;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import execution.Pipeline;
import execution.SimpleTask;

/**
 * Whitelist processor.
 * It's main responsibility is to be a junction point for all whitelist application core logic.
 */
@Subscriber
public class ApplicationWhitelistProcessor implements Feature {

    /**
     * Every whitelist change except the never-block unblock in apply runs on the pipeline inside
     * an AdminTask bound to adminContext, never on the caller's thread.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationWhitelistProcessor.class);
    private final ApplicationWhitelistManager whitelistManager;
    private final ApplicationControlSettingsStorage settings;
    private final AdminContext adminContext;
    private final Pipeline executionPipeline;
    private final LockdownBlacklistSource lockdownRestrictionsService;
    private final ImmutableSet<String> packageNameExceptions;


    @Inject
    ApplicationWhitelistProcessor(final ApplicationControlSettingsStorage settings,
                                  final ApplicationWhitelistManager whitelistManager,
                                  final AdminContext adminContext,
                                  final Pipeline executionPipeline,
                                  final LockdownBlacklistSource lockdownRestrictionsService,
                                  final NeverBlockListManager manager) {
        this.whitelistManager = whitelistManager;
        this.settings = settings;
        this.adminContext = adminContext;
        this.executionPipeline = executionPipeline;
        this.lockdownRestrictionsService = lockdownRestrictionsService;
        // The never-block list is read once at construction, so later changes to it are not seen.
        packageNameExceptions = manager.getNeverBlockList();
    }

    /**
     * Absent means no match. A package matches when the macro-resolved form of any whitelist entry
     * contains it.
     */
    private static boolean containsPackage(final Optional<ApplicationList> optionalAppList, final String packageName) {
        if (optionalAppList.isPresent()) {
            final Collection<String> whitelistPackageList = optionalAppList.get().getPackageNames();
            for (String whitelistPackage : whitelistPackageList) {
                if (ApplicationMacroResolver.resolvePackageName(whitelistPackage).contains(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Absent when the stored list is empty or its mode is not WHITELIST. Callers treat absent as
     * no whitelist being active.
     */
    private Optional<ApplicationList> readActiveSettings() {
        Optional<ApplicationList> optAppList = Optional.absent();
        ApplicationList appList = settings.getApplicationList();

        if (appList.isEmpty()) {
            return optAppList;
        }

        if (appList.isSameMode(ProgramControlMode.WHITELIST)) {
            optAppList = Optional.of(appList);
        }
        return optAppList;
    }

    /**
     * Entry point for appcontrol feature configuration activation.
     * Unblocks the never-block applications, then applies the stored configuration if its mode is
     * {@link ProgramControlMode#WHITELIST}; otherwise no whitelist is applied.
     *
     * @throws FeatureException
     */
    @Override
    @Subscriptions({
            @Subscription(value = "net.quaritor.mobicontrol.lifecycle.post_startup"),
            @Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature")
    })
    public void apply() throws FeatureException {
        // Runs synchronously, before the queued task. Never-block apps are therefore unblocked on
        // every startup and apply, even if applying the whitelist later fails.
        whitelistManager.unblockApplications(packageNameExceptions);
        executionPipeline.execute(new AdminTask<>(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                LOGGER.debug("apply on bus");
                // Null means only the stored settings are applied.
                applyWithSettings(null);
            }
        }, adminContext));
    }

    /**
     * Persists provided settings to storage and applies the active whitelist.<br/>
     *
     * @param settings settings which will be persisted before starting. Can be null, in this case only the stored settings are applied.
     * @throws ApplicationWhitelistManagerException
     */
    public void applyWithSettings(final KeyValueStore settings) throws ApplicationWhitelistManagerException {
        // Settings are written before they are read back, so readActiveSettings sees the new
        // values.
        if (settings != null) {
            LOGGER.debug("{}", settings);
            this.settings.writeSettings(settings);
        }
        Optional<ApplicationList> activeAppList = readActiveSettings();

        if (activeAppList.isPresent()) {
            ApplicationList applicationList = activeAppList.get();
            // Whitelist any installed restriction apps
            applicationList.includePackages(lockdownRestrictionsService.getRecentComponents());
            whitelistManager.applyWhitelist(applicationList);
        }
    }

    /**
     * Make refresh for newly added application. If an active whitelist is present and the package is not
     * in it, the package is blocked.
     *
     * @throws ApplicationWhitelistManagerException
     */
    public void refreshWhitelistForPackage(final String packageName) throws ApplicationWhitelistManagerException {
        LOGGER.debug("refresh");
        Optional<ApplicationList> activeAppList = readActiveSettings();
        // Nothing is blocked when no whitelist is active, or when the package is already listed.
        if (activeAppList.isPresent() && !containsPackage(activeAppList, packageName)) {
            whitelistManager.blockNewlyAddedNotWhitelistedApplications(packageName);
        }
    }

    /**
     * Entry point for application control feature de-activation. It will perform rollback on already applied settings.
     */
    @Subscriptions(@Subscription(action = "rollback", value = "net.quaritor.mobicontrol.feature"))
    @Override
    public void rollback() throws FeatureException {
        executionPipeline.execute(new AdminTask<>(new SimpleTask<Void, ApplicationWhitelistManagerException>() {
            @Override
            protected void executeInternal() throws ApplicationWhitelistManagerException {
                LOGGER.debug("rollback");
                // False keeps the stored settings, so a later apply restores the same whitelist.
                rollbackWithSettings(false);
            }
        }, adminContext));
    }

    /**
     * Removes the whitelist and, if requested, cleans up the stored settings of the active configuration.
     *
     * @param isRollBackEnabled flag if clean up procedure should be performed. It is used by {@link #wipe()} method to make more clean wipe operation.
     * @throws ApplicationWhitelistManagerException
     */
    public void rollbackWithSettings(final boolean isRollBackEnabled) throws ApplicationWhitelistManagerException {
        LOGGER.debug("rollback");
        // The whitelist is removed unconditionally, even with no active configuration. Settings
        // are cleaned only when both a configuration is active and cleanup was requested.
        whitelistManager.removeWhitelist();

        Optional<ApplicationList> activeAppList = readActiveSettings();

        if (activeAppList.isPresent()) {
            if (isRollBackEnabled) {
                LOGGER.debug("cleanup");
                this.settings.cleanupSettings(activeAppList.get());
            }
        } else {
            LOGGER.warn("configuration is not present!");
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.appcontrol.WHITELIST_PACKAGE_UPDATE"))
    public void whiteListPackageUpdateHandler(final Message2 message) {
        executionPipeline.execute(new AdminTask<>(new SimpleTask<Void, ApplicationWhitelistManagerException>() {
            @Override
            protected void executeInternal() throws ApplicationWhitelistManagerException {
                // The package name is read when the task runs, not when the message arrives.
                final String packageName = message.getExtras().getString("package");
                LOGGER.debug("Whitelist package updated {}", packageName);
                refreshWhitelistForPackage(packageName);
            }
        }, adminContext));
    }

    /**
     * Method will perform rollback on every configuration part and will reset not only feature logic but also its settings.<br/>
     * It will <strong>not wipe any programs</strong>.
     */
    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureException {
        executionPipeline.execute(new AdminTask<>(new SimpleTask<Void, ApplicationWhitelistManagerException>() {
            @Override
            protected void executeInternal() throws ApplicationWhitelistManagerException {
                LOGGER.debug("started");
                // True also cleans the stored settings, so a later apply finds no whitelist to
                // restore.
                rollbackWithSettings(true);
            }
        }, adminContext));
    }
}
