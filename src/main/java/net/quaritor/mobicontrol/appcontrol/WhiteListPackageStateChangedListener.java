/*
 * Keeps the application blacklist and whitelist in step with package install and change events
 * from the message bus. Both handlers queue their work on the execution pipeline as an AdminTask
 * bound to the shared admin context, so refreshes run there and not on the publishing thread. For
 * each package the order is the same: stop if admin mode is on, skip packages among the lockdown
 * source's recent components, then refresh the blacklist before the whitelist. Change events also
 * skip launcher packages reported by the application service.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import lockdown.LockdownBlacklistSource;

import app.util2.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.AdminTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscription;
import app.messagebus.Subscriber;
import app.messagebus.Message2;
import app.messagebus.Subscriptions;

import execution.Pipeline;
import execution.SimpleTask;

/**
 * Receiver that listens to package state change and modifies whitelist accordingly
 */
@Singleton
@Subscriber
public class WhiteListPackageStateChangedListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteListPackageStateChangedListener.class);
    private final ApplicationWhitelistProcessor applicationWhitelistProcessor;
    private final ApplicationBlacklistProcessor applicationBlacklistProcessor;
    private final Pipeline executionPipeline;
    private final AdminContext adminContext;
    private final LockdownBlacklistSource lockdownRestrictionsService;
    private final ApplicationService applicationService;
    private final AdminModeManager adminModeManager;

    @Inject
    public WhiteListPackageStateChangedListener(final ApplicationWhitelistProcessor applicationWhitelistProcessor,
            final ApplicationBlacklistProcessor applicationBlacklistProcessor,
            final LockdownBlacklistSource lockdownRestrictionsService,
            final Pipeline executionPipeline,
            final AdminContext adminContext,
            final AdminModeManager adminModeManager,
            final ApplicationService applicationService) {
        this.applicationWhitelistProcessor = applicationWhitelistProcessor;
        this.applicationBlacklistProcessor = applicationBlacklistProcessor;
        this.lockdownRestrictionsService = lockdownRestrictionsService;
        this.executionPipeline = executionPipeline;
        this.adminContext = adminContext;
        this.adminModeManager = adminModeManager;
        this.applicationService = applicationService;
    }

    /**
     * Nothing is caught here, so an exception from this refresh leaves the method and the paired
     * whitelist refresh for that package does not run.
     */
    private void refreshBlackList(final String packageName) {
        applicationBlacklistProcessor.refreshBlacklistForPackage(packageName);
    }

    /**
     * Whitelist failures are logged and swallowed, so one failing package does not stop
     * handlePackageChanged from reaching the rest of its list.
     */
    private void refreshWhiteList(final String packageName) {
        try {
            applicationWhitelistProcessor.refreshWhitelistForPackage(packageName);
        } catch (ApplicationWhitelistManagerException e) {
            LOGGER.error("failed to process whitelist", e);
        }
    }

    /**
     * Runs on the pipeline through onPackageChanged. It expects the original broadcast Intent
     * under the "broadcast_message" extra and processes the names in its changed-component list. A
     * missing or empty list ends the call with no refresh.
     */
    protected void handlePackageChanged(Message2 message) {
        LOGGER.debug("package changed");
        // For change events, admin mode is checked here, when the task runs, not when it is
        // queued.
        if (adminModeManager.isAdminMode()) {
            return;
        }
        final Intent intent = (Intent) message.getExtraData().getObject("broadcast_message");
        String[] componentList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST);
        if (componentList == null || componentList.length == 0) {
            return;
        }

        // Copied into a HashSet so each membership test in the loop is a hash lookup. For
        // components [launcherPkg, appPkg], where launcherPkg is a reported launcher, only appPkg
        // goes on to the refreshes.
        Set<String> LauncherPackageName = new HashSet<>(applicationService.getNonSotiLaunchers());
        for (String packageName : componentList) {
            if(LauncherPackageName.contains(packageName)) {
                LOGGER.debug("package {} is NonSotiLaunchers, will skip the blocking", packageName);
                continue;
            }
            LOGGER.debug("[blockPackageAgain] package {}", StringUtils.join(Arrays.asList(componentList), ","));
            // A package found among the lockdown source's recent components is left unchanged.
            final Collection<String> recentComponents = lockdownRestrictionsService.getRecentComponents();
            if (recentComponents.contains(packageName)) {
                continue;
            }

            refreshBlackList(packageName);
            refreshWhiteList(packageName);

        }
    }

    /**
     * Admin mode is checked before queueing, so no task is scheduled while it is on. The package
     * name comes from the "package_name" extra.
     */
    @Subscriptions(
            @Subscription(action = "", value = "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED")
    )
    public void onPackageAdded(final Message2 message) {
        LOGGER.debug("Package has been added");

        if (adminModeManager.isAdminMode()) {
            return;
        }

        executionPipeline.execute(new AdminTask(new SimpleTask<Void, Throwable>() {
            @Override
            protected void executeInternal() {
                // Read inside the task, so the message extras are read on the pipeline, not at
                // delivery time.
                final String packageName = message.getExtraData().getString("package_name");
                LOGGER.debug("package {}", packageName);
                Collection<String> recentComponents = lockdownRestrictionsService.getRecentComponents();
                if (recentComponents.contains(packageName)) {
                    return;
                }

                refreshBlackList(packageName);
                refreshWhiteList(packageName);
            }
        }, adminContext));
    }

    /**
     * Queues without any check, unlike onPackageAdded; the admin-mode test and all filtering
     * happen in handlePackageChanged.
     */
    @Subscriptions(
            @Subscription("Messages.Destinations.BROADCAST_PACKAGE_CHANGED")
    )
    public void onPackageChanged(final Message2 message) {
        executionPipeline.execute(new AdminTask(new SimpleTask<Void, Throwable>() {
            @Override
            protected void executeInternal() {
                handlePackageChanged(message);
            }
        }, adminContext));
    }
}
