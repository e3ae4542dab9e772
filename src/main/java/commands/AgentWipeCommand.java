/*
 * Handles the admin unenroll command, ignoring any arguments it receives. It first stores a
 * private flag saying an admin unenrolled the agent and records a successful unenrollment audit
 * event stamped with the current time. It then sends two bus messages in order, UNENROLL_AGENT
 * followed by SETTINGS_REQUIRED. It returns OK once all of these calls return.
 */
package commands;

import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;
import app.control.MessageType;
import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import com.google.inject.Inject;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command to unenroll the agent.
 */
public class AgentWipeCommand implements CommandRunner {
    public static final String COMMAND_NAME = "__agentwipe";
    private static final Logger LOG = LoggerFactory.getLogger(AgentWipeCommand.class);
    /**
     * Settings key under the "_private" section; execute stores true here before any message is
     * sent.
     */
    public static final SettingsKey UNENROLLED_FLAG = SettingsKey.of("_private", "unenrolledByAdmin");

    private final MessageBus messenger;
    private final SettingsStorage settingsStore;
    private final AuditSink eventLog;

    @Inject
    public AgentWipeCommand(MessageBus messenger, SettingsStorage settingsStore, AuditSink eventLog) {
        this.messenger = messenger;
        this.settingsStore = settingsStore;
        this.eventLog = eventLog;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        LOG.debug("invoked");

        this.settingsStore.put(UNENROLLED_FLAG, StorageValue.of(true));
        this.eventLog.log(new AuditEvent(new Date(), AuditEventType.UNENROLLMENT_BY_ADMIN, AuditOutcome.SUCCESS, ""));
        // Unenroll is sent before the settings-required request, so the two handlers are triggered
        // in that order.
        this.messenger.send(MessageType.UNENROLL_AGENT.asMessage());
        this.messenger.send(MessageType.SETTINGS_REQUIRED.asMessage());

        LOG.debug("connection released and welcome screen shown");

        return ScriptResult.OK;
    }
}
