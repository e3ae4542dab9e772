/*
 * Asks the ConnectionController whether the agent is disconnected. If it is, sends
 * CHECK_SETTINGS_AND_CONNECT through ServiceCommandHandler.startServiceCommand, which starts the
 * app's service with that action. Callers such as the WorkManager worker get SUCCESS in both
 * cases, so they never retry on this result.
 */
package net.quaritor.mobicontrol.service;

import android.content.Context;

import com.google.inject.Inject;

import app.control.MessageType;

import app.status.OutcomeCode;

import communication.ConnectionController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task that asks the agent to connect to the server if it's currently disconnected.
 */
public final class AppLauncherTask {

    public static final AppLauncherTask.AppLauncherTaskCompanion companion = new AppLauncherTask.AppLauncherTaskCompanion();
    private static final Logger logger = LoggerFactory.getLogger(AppLauncherTask.class);
    private final Context context;
    private final ConnectionController communicationManager;

    @Inject
    public AppLauncherTask(Context context, ConnectionController communicationManager) {
        this.context = context;
        this.communicationManager = communicationManager;
    }

    public final OutcomeCode checkServerConnection() {
        logger.error("Running App Launcher task");

        // Only a disconnected state triggers a command. A connected agent is left alone, so
        // running the task repeatedly is harmless.
        if (communicationManager.isDisconnected()) {
            logger.error("Agent is currently disconnected from Server. Attempting to Connect to Server...");
            ServiceCommandHandler.startServiceCommand(this.context, MessageType.CHECK_SETTINGS_AND_CONNECT.asMessage());
        } else {
            logger.error("Agent is currently connected to Server. No action required.");
        }
        // SUCCESS is returned even after a connect request; the attempt runs in the started
        // service and its outcome is not awaited or observed here.
        return OutcomeCode.SUCCESS;
    }

    public static final class AppLauncherTaskCompanion {
        private AppLauncherTaskCompanion() {
        }

    }
}
