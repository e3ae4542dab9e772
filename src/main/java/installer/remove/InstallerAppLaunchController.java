/*
 * Switches launching of installer apps on or off in response to admin and package messages.
 * Installers are the system apps that the installer matcher accepts. Admin-enabled disables all of
 * them directly, and admin-disabled enables them. Snapshot-sent and package-changed messages first
 * check that admin is active and that some installer can still launch, and only then queue a
 * pipeline task that disables all of them. A failure on one package is logged and the loop moves
 * on to the next.
 */
package installer.remove;

import android.annotation.SuppressLint;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import execution.Pipeline;
import execution.SimpleTask;

import apps.ApplicationUtils;

/**
 * Resolves installer applications and enables/disables their launch based
 * on incoming messages.
 */
@Subscriptions({
        // The last subscription is a plain string literal, and receive compares against the same
        // literal, so the two must stay identical.
        @Subscription(value = "net.quaritor.mobicontrol.admin.onEnabled"),
        @Subscription(value = "net.quaritor.mobicontrol.admin.onDisabled"),
        @Subscription(value = "net.quaritor.mobicontrol.SNAPSHOT_SENT"),
        @Subscription(value = "Messages.Destinations.BROADCAST_PACKAGE_CHANGED"),
})
public class InstallerAppLaunchController implements MessageReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(InstallerAppLaunchController.class);
    private static final String BEGIN_MESSAGE = "Begin";
    private static final String END_MESSAGE = "End";

    private final AdminContext adminContext;
    private final ApplicationControlManager controlManager;
    private final Pipeline taskRunner;
    private final ApplicationManager applicationManager;

    @Inject
    public InstallerAppLaunchController(AdminContext adminContext,
                                        ApplicationControlManager controlManager,
                                        Pipeline taskRunner,
                                        ApplicationManager applicationManager) {
        this.adminContext = adminContext;
        this.controlManager = controlManager;
        this.taskRunner = taskRunner;
        this.applicationManager = applicationManager;
    }

    /**
     * Checks if there are enabled installers and disables them.
     */
    @SuppressLint("VisibleForTests")
    private void disableActiveInstallers() {
        LOG.debug(BEGIN_MESSAGE);
        // Without an active admin, nothing is checked or queued.
        if (adminContext.isAdminActive()) {
            boolean activeInstaller = false;
            for (String installer : findInstallers()) {
                // Once true, the flag stays true, and the loop stops at the first launchable
                // installer. For example, with installers A (blocked), B (launchable) and C, it
                // checks A and B and never queries C.
                activeInstaller = activeInstaller || controlManager.isApplicationLaunchEnabled(installer);
                if (activeInstaller) {
                    break;
                }
            }
            if (activeInstaller) {
                LOG.debug("Found active installer(s), disabling them");
                // The queued task builds the installer list again and disables every installer,
                // not only the launchable one that was found.
                taskRunner.execute(new SimpleTask<Void, Throwable>() {
                    @Override
                    public void executeInternal() {
                        runDisableTask(InstallerAppLaunchController.this);
                    }
                });
            }
        }
        LOG.debug(END_MESSAGE);
    }

    /**
     * Computes the list of installers based on system app packages.
     */
    private List<String> findInstallers() {
        List<String> apps;

        try {
            // Only system apps are searched, so installers that are not system apps are never
            // matched here.
            apps = applicationManager.getInstalledApps(ApplicationManager.Types.SYSTEM);
        } catch (ManagerGenericException e) {
            LOG.error("ManagerGeneric", e);
            // On failure the list is empty, so callers loop over nothing and no installer changes.
            apps = new ArrayList<String>();
        }

        List<String> installers = new ArrayList<String>();
        for (String pkg : apps) {
            if (ApplicationUtils.InstallerMatchers.instance.matches(pkg)) {
                installers.add(pkg);
            }
        }
        return installers;
    }

    @SuppressLint("VisibleForTests")
    private void disableInstallers() {
        LOG.debug(BEGIN_MESSAGE);
        for (String installer : findInstallers()) {
            try {
                controlManager.disableApplicationLaunch(installer);
            } catch (ApplicationControlManagerException e) {
                // The failing package's name is logged and the loop continues with the next
                // installer.
                LOG.error("Exception. Package [{}]", e.getPackageName(), e);
            }
        }
        LOG.debug(END_MESSAGE);
    }

    @SuppressLint("VisibleForTests")
    private void enableInstallers() {
        LOG.debug(BEGIN_MESSAGE);
        for (String installer : findInstallers()) {
            try {
                controlManager.enableApplicationLaunch(installer);
            } catch (ApplicationControlManagerException e) {
                LOG.error("ApplicationControlManager", e);
            }
        }
        LOG.debug(END_MESSAGE);
    }

    @Override
    public void receive(Message2 message) {
        LOG.debug(BEGIN_MESSAGE + " - message: {}", message);
        // Actions are tested in this order, and any other message is only logged.
        if (message.hasAction("net.quaritor.mobicontrol.admin.onEnabled")) {
            // Admin-enabled disables the installers at once on the receiving thread, without
            // checking admin state or current launch state.
            disableInstallers();
        } else if (message.hasAction("net.quaritor.mobicontrol.SNAPSHOT_SENT")
                || message.hasAction("Messages.Destinations.BROADCAST_PACKAGE_CHANGED")) {
            disableActiveInstallers();
        } else if (message.hasAction("net.quaritor.mobicontrol.admin.onDisabled")) {
            // Admin-disabled re-enables launch for every installer found, whatever its current
            // state.
            enableInstallers();
        }
        LOG.debug(END_MESSAGE);
    }

    // The anonymous task calls this static helper to reach the private disableInstallers.
    static void runDisableTask(InstallerAppLaunchController controller) {
        controller.disableInstallers();
    }

}
