/*
 * Removes the agent from the device, optionally after a wipe. Both public entry points first
 * dispatch a message-bus notification and then call doUninstall. doUninstall runs a pipeline task
 * that clears connection settings, disables the device admin and schedules the package uninstall
 * on the handler ten seconds later. Uninstall proceeds even if admin removal fails, and failures
 * of admin removal and of the uninstall itself are logged rather than thrown.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdminException;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.accounts.ConnectionSettings;
import execution.Pipeline;
import execution.SimpleTask;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDispatchers;
import app.wipe.WipeActions;

public class AgentUninstallService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentUninstallService.class);

    /**
     * Milliseconds, as Handler.postDelayed expects; 10 * 1000 gives 10,000 ms.
     */
    private static final int AGENT_REMOVAL_DELAY = 10 * 1000; // 10 seconds

    private final Context context;
    private final PackageUninstallerAdapter packageManager;
    private final DeviceAdministrationManager administrationManager;
    private final Pipeline pipeline;
    private final MessageBus messageBus;
    private final Handler handler;
    private final WipeActions postDeviceWipeHelper;
    private final ConnectionSettings connectionSettings;

    @Inject
    public AgentUninstallService(final Context context, final PackageUninstallerAdapter packageManager,
                                 final DeviceAdministrationManager administrationManager, final Pipeline pipeline, final MessageBus messageBus,
                                 final Handler handler, final WipeActions postDeviceWipeHelper, final ConnectionSettings connectionSettings) {
        this.context = context;
        this.packageManager = packageManager;
        this.administrationManager = administrationManager;
        this.pipeline = pipeline;
        this.messageBus = messageBus;
        this.handler = handler;
        this.postDeviceWipeHelper = postDeviceWipeHelper;
        this.connectionSettings = connectionSettings;
    }

    /**
     * Posts to the injected handler, so after the delay the uninstall runs on that handler's
     * thread, not inside the pipeline task.
     */
    private void delayedSelfUninstall() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("uninstalling agent");
                doUninstallAgent();
            }
        }, AGENT_REMOVAL_DELAY);
    }

    private void doUninstall() {
        pipeline.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {

                LOGGER.debug("Removing device admin");
                disableDeviceAdminReactivation();
                try {
                    administrationManager.disableAdmin();
                } catch (DeviceAdminException e) {
                    LOGGER.error("Error removing device admin, will still attempt to uninstall.", e);
                }
                // Scheduled only after the admin step, so the uninstall always follows
                // disableAdmin, whether that call returned or failed.
                delayedSelfUninstall();
            }
        });
    }

    /*
     * Clears the stored connection settings before the device admin is removed.
     */
    protected void disableDeviceAdminReactivation() {
        connectionSettings.clear();
    }

    /**
     * Uninstalls the agent's own package by name. A false result logs nothing and an exception is
     * only logged, so callers never learn of a failure.
     */
    protected void doUninstallAgent() {
        try {
            if (packageManager.uninstallApplication(context.getPackageName())) {
                LOGGER.debug("[leaveForBetterWorld] So long, and thanks for all the fish");
            }
        } catch (final Exception e) {
            LOGGER.error("[leaveForBetterWorld] Agent failed to uninstall itself", e);
        }
    }

    /**
     * Uninstall agent without wiping device.
     */
    public void uninstallAgent() {
        // The rollback message is dispatched with the safe dispatcher before the uninstall task is
        // queued.
        messageBus.dispatchMessage(Message2.createWithAction("net.quaritor.mobicontrol.feature", "rollback"), MessageDispatchers.safeDispatcher());
        doUninstall();
    }

    /**
     * Wipe the device and uninstall agent.
     */
    public void wipeAndUninstall() {
        // The wipe message and the post-wipe broadcast both happen before doUninstall queues its
        // task, so they precede admin removal.
        messageBus.dispatchMessage(Message2.create("net.quaritor.mobicontrol.agentWipe"), MessageDispatchers.safeDispatcher());
        postDeviceWipeHelper.broadcastPostWipe();
        doUninstall();
    }

}
