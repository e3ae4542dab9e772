/*
 * Sends the list of managed installed packages to the server as a custom log message. The list
 * comes from ApplicationInstallationInfoService and is joined with commas into the
 * managed_apps_message string resource. Any arguments are ignored.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.R;

import app.script.CommandRunner;
import app.script.ShebangException;
import app.script.ScriptResult;

import app.text.Joiner2;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

/**
 * Sends the list of managed installed apps
 */
public class ManagedAppsListCommand implements CommandRunner {
    public static final String NAME = "__list_managed_apps";

    private static final Logger LOGGER = LoggerFactory.getLogger(ManagedAppsListCommand.class);
    private final Context context;
    private final ApplicationInstallationInfoService applicationService;
    private final MessageBus messageBus;

    @Inject
    public ManagedAppsListCommand(final Context context, final ApplicationInstallationInfoService applicationService, final MessageBus messageBus) {
        this.context = context;
        this.applicationService = applicationService;
        this.messageBus = messageBus;
    }

    @Override
    public ScriptResult execute(final String[] arguments) throws ShebangException {
        try {
            final List<String> managedApps = this.applicationService.getManagedInstalledList();
            // Each package name is separated by a single comma with no spaces, for example
            // com.a,com.b.
            String logMessage = Joiner2.withSeparator(",").join(managedApps);
            // The message goes through sendMessageSafely, and OK is returned after that call
            // without checking any result from it.
            messageBus.sendMessageSafely(DsMessage.create(context.getString(R.string.managed_apps_message, logMessage), LogEventType.CUSTOM_MESSAGE));
            LOGGER.debug("Managed Apps: {}", logMessage);
            return ScriptResult.OK;
        } catch (ApplicationServiceException e) {
            // A service failure is raised as a ShebangException rather than returned as FAILED, so
            // the caller handles it as a command error.
            throw new ShebangException(e);
        }
    }
}
