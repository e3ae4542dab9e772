/*
 * Handles a script command that removes the agent from the device. execute runs a fixed sequence:
 * it turns off reconnection and sends a disconnect, removes the "uninstall_agent" profile from the
 * manual blacklist processor, brings up the home screen, and finally asks the uninstall service to
 * wipe and uninstall. Each step logs begin and end markers at debug level, so the order of steps
 * can be followed in the log.
 */
package agent.uninstall;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings2;
import app.control.MessageType;
import app.lockdown3.HomeIntents;
import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;

import net.quaritor.mobicontrol.appcontrol.AgentUninstallService;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UninstallAgentCommand implements CommandRunner
{
    private static final Logger LOG = LoggerFactory.getLogger(UninstallAgentCommand.class);
    public static final String PROFILE_NAME = "uninstall_agent";
    private static final String BEGIN_MARKER = "- begin";
    private static final String END_MARKER = "- end";
    private final AgentUninstallService uninstallService;
    private final ManualBlacklistProcessor blacklistProcessor;
    private final ConnectionSettings2 agentSettings;
    private final Context context;
    private final MessageBus messageSender;

    @Inject
    public UninstallAgentCommand(Context context,
                                 AgentUninstallService uninstallService,
                                 ManualBlacklistProcessor blacklistProcessor,
                                 ConnectionSettings2 agentSettings,
                                 MessageBus messageSender)
    {
        this.uninstallService = uninstallService;
        this.blacklistProcessor = blacklistProcessor;
        this.agentSettings = agentSettings;
        this.context = context;
        this.messageSender = messageSender;
    }

    private void disconnectFromServer()
    {
        LOG.debug(BEGIN_MARKER);
        // Reconnect is turned off before the DISCONNECT message goes out on the bus, so the
        // setting is already in place when that message is handled.
        agentSettings.setReconnectDisabled(true);
        messageSender.sendMessage(MessageType.DISCONNECT.asMessage());
        LOG.debug(END_MARKER);
    }

    private void removeAgent()
    {
        LOG.debug(BEGIN_MARKER);
        disconnectFromServer();
        removeBlacklistProfile();
        launchUninstallScreen();
        // Wipe and uninstall runs last, after the disconnect, blacklist and home screen steps have
        // finished.
        wipeAndUninstall();
        LOG.debug(END_MARKER);
    }

    private void removeBlacklistProfile()
    {
        LOG.debug(BEGIN_MARKER);
        blacklistProcessor.removeProfile(PROFILE_NAME);
        LOG.debug(END_MARKER);
    }

    private void launchUninstallScreen()
    {
        LOG.debug(BEGIN_MARKER);
        final Intent intent = HomeIntents.createHomeIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
        LOG.debug(END_MARKER);
    }

    private void wipeAndUninstall()
    {
        LOG.debug(BEGIN_MARKER);
        uninstallService.wipeAndUninstall();
        LOG.debug(END_MARKER);
    }

    @Override
    public ScriptResult execute(final String[] args)
    {
        LOG.debug("Got command to remove {}", context.getPackageName());
        removeAgent();
        // The arguments are never read, and the steps do not produce an error result: OK is
        // returned whenever removeAgent finishes, and an exception from any step propagates
        // instead.
        return ScriptResult.OK;
    }
}
