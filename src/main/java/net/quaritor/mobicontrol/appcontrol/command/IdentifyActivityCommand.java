/*
 * Reports the app currently in the foreground to the server as a custom log message. It first asks
 * the usage-stats permission handler to grant access, then reads the foreground component. It
 * builds a package/activity string from that component and sends it through the message bus. The
 * command returns OK only when the message was sent; it returns FAILED when no component is found
 * or the send fails.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.script.CommandRunner;
import app.script.ScriptResult;

import net.quaritor.mobicontrol.appcontrol.ComponentName;
import net.quaritor.mobicontrol.appcontrol.ForegroundComponent;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import app.messagebus.MessageBusException;

import app.permissions.PermissionHandler;

import comm.messages.LogEventType;

/**
 * Identify the current foreground activity
 */
public class IdentifyActivityCommand implements CommandRunner {

    private static final Logger LOGGER = LoggerFactory.getLogger(IdentifyActivityCommand.class);

    public static final String NAME = "identify_activity";

    private final Context context;
    private final MessageBus messageBus;
    private final ForegroundComponent foregroundComponent;
    private final PermissionHandler usageStatsPermissionManager;

    @Inject
    public IdentifyActivityCommand(final Context context, final MessageBus messageBus, final ForegroundComponent foregroundComponent,
                                   @Named("usage_stats") final PermissionHandler usageStatsPermissionManager) {
        this.context = context;
        this.messageBus = messageBus;
        this.foregroundComponent = foregroundComponent;
        this.usageStatsPermissionManager = usageStatsPermissionManager;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        ScriptResult result = ScriptResult.FAILED;

        // This runs before the lookup on every call, because the foreground query that follows
        // relies on usage-stats access; the result of grant() is not checked.
        usageStatsPermissionManager.grant(); // request to obtain Usage Stats permissions

        final ComponentName componentName = foregroundComponent.getForegroundActivity();

        // A null component means the foreground activity could not be determined, so the command
        // fails without sending anything.
        if (componentName == null) {
            return result;
        }

        // When the class name repeats the package, that text is removed, so package com.acme with
        // class com.acme.ui.Main ends up as com.acme/.ui.Main. String.replace removes every
        // occurrence of the package text, not only the leading one.
        String activity = componentName.getShortClassName();
        String packageName = componentName.getPackageName();
        if (activity.startsWith(packageName)) {
            activity = activity.replace(packageName, "");
        }

        // The argument is wrapped in an Object array because Context.getString takes varargs
        // format arguments for the msg_current_activity resource.
        final Object[] text = {packageName + '/' + activity};

        try {
            final String msgText = context.getString(R.string.msg_current_activity, text);
            messageBus.sendMessage(DsMessage.create(msgText, LogEventType.CUSTOM_MESSAGE));
            // OK is set only after sendMessage returns, so a failed send leaves the initial FAILED
            // value in place.
            result = ScriptResult.OK;
        } catch (MessageBusException exception) {
            // Only MessageBusException is caught here; the failure is logged and FAILED is
            // returned.
            LOGGER.error("failed sending activity message", exception);
        }

        return result;
    }
}
