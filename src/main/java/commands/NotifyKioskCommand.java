/*
 * Handles the notify script command, whose only recognized subcommand is "kiosk". Its second
 * argument selects turning the kiosk screen on or off, or wiping kiosk data, through
 * LockdownController4. execute checks argument counts, routes "notify kiosk ..." to
 * handleKioskCommand, and turns a FeatureException into FAILED. Every failure path and every kiosk
 * action writes an audit event, stamped with the current time, through AuditSink.
 */
package commands;

import com.google.inject.Inject;

import lockdown.LockdownController4;

import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.feature.FeatureException;
import app.util2.KeyValueStore;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the Command pattern to handle a notify kiosk request.
 */
public class NotifyKioskCommand implements CommandRunner {
    public static final String NOTIFY_COMMAND = "notify";

    private static final Logger LOG = LoggerFactory.getLogger(NotifyKioskCommand.class);

    private static final int MIN_ARGS_FOR_NOTIFY = 1;

    private static final String KIOSK_SUBCOMMAND = "kiosk";
    private static final int KIOSK_ARGS_COUNT = 2;

    public static final String OFF_ARG = "off";
    public static final String ON_ARG = "on";
    public static final String WIPE_ARG = "wipe";

    private final LockdownController4 kioskService;
    private final AuditSink auditLogger;

    @Inject
    NotifyKioskCommand(final LockdownController4 kioskService, final AuditSink auditLogger) {
        this.kioskService = kioskService;
        this.auditLogger = auditLogger;
    }

    private void auditKioskAction(final AuditOutcome outcome, final String message) {
        this.auditLogger.log(new AuditEvent(new Date(), AuditEventType.SET_KIOSK_SCREEN_STATE, outcome, message));
    }

    /**
     * The kiosk state is reset and admin mode is exited before dispatch, so both calls run for
     * every kiosk action, including an unknown one that then fails.
     */
    private ScriptResult handleKioskCommand(final String[] args) throws FeatureException {
        boolean result;

        kioskService.resetKioskState();

        kioskService.exitAdminMode();

        String command = args[1];

        // The whole argument array, including "kiosk" and the action word, goes to the parser to
        // build the extras for the on and off callbacks; the wipe branch does not use them.
        KeyValueStore extras = ReportArgsParser.parseReport(args);

        // Actions are matched without regard to case, so "notify kiosk ON" enables lockdown. Each
        // branch audits SUCCESS or FAILURE from the boolean the controller returns.
        if (ON_ARG.equalsIgnoreCase(command)) {
            result = kioskService.enableLockdownWithCallback(extras);
            this.auditKioskAction(result ? AuditOutcome.SUCCESS : AuditOutcome.FAILURE, "Kiosk screen on");
        } else if (OFF_ARG.equalsIgnoreCase(command)) {
            result = kioskService.unlockWithCallback(extras);
            this.auditKioskAction(result ? AuditOutcome.SUCCESS : AuditOutcome.FAILURE, "Kiosk screen off");
        } else if (WIPE_ARG.equalsIgnoreCase(command)) {
            result = kioskService.shouldWipeKioskFolder(); //true implies success.
            this.auditKioskAction(result ? AuditOutcome.SUCCESS : AuditOutcome.FAILURE, "Kiosk data wipe");
        } else {
            LOG.error("bad notify kiosk argument: {}", command);
            this.auditKioskAction(AuditOutcome.FAILURE, "");
            result = false;
        }

        if (result) {
            return ScriptResult.OK;
        } else {
            return ScriptResult.FAILED;
        }
    }

    @Override
    public ScriptResult execute(final String[] args) {

        if (args.length < MIN_ARGS_FOR_NOTIFY) {
            LOG.error("too few arguments. args count[{}] ", args.length);
            this.auditKioskAction(AuditOutcome.FAILURE, "");
            return ScriptResult.FAILED;
        }

        String subCommand = args[0];

        try {
            //Kiosk commands
            if (KIOSK_SUBCOMMAND.equals(subCommand)) {
                // "notify kiosk" with no action fails here before any controller call, so the
                // reset and the admin-mode exit are not performed.
                if (args.length < KIOSK_ARGS_COUNT) {
                    LOG.error("too few arguments. args count[{}] ", args.length);
                    this.auditKioskAction(AuditOutcome.FAILURE, "");
                    return ScriptResult.FAILED;
                }
                return handleKioskCommand(args);
            }
        } catch (FeatureException ex) {
            LOG.error("Feature is not supported", ex);
            this.auditKioskAction(AuditOutcome.FAILURE, "");
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }
}
