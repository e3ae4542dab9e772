/*
 * Template for the "__setauth" script command. Execute switches to user mode and parses a report
 * store from the arguments. It then applies the auth payload when the subclass says a policy is
 * available, or wipes it otherwise, in both cases through the injected payload manager. Afterwards
 * it notifies the admin-mode manager if admin restriction is off and logs the auth action. A
 * FeatureException from apply or wipe skips both of those steps and yields FAILED.
 */
package net.quaritor.mobicontrol.auth.command;

import android.content.Context;

import app.feature.FeatureException;
import app.feature.PayloadManager;

import app.script.CommandRunner;
import app.script.ScriptResult;

import commands.ReportArgsParser;

import app.util2.KeyValueStore;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.auth.PasswordPolicyStorage;
import net.quaritor.mobicontrol.core.R;

import eventlog.EventLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseSetAuthCommand implements CommandRunner {
    public static final String NAME = "__setauth";

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseSetAuthCommand.class);

    private final PayloadManager processor;
    private final EventLogger journal;
    private final Context context;
    private final AdminModeManager adminModeManager;
    private final PasswordPolicyStorage passwordPolicyStorage;

    protected BaseSetAuthCommand(PayloadManager payloadManager,
                                 EventLogger journal,
                                 Context context,
                                 AdminModeManager adminModeManager,
                                 PasswordPolicyStorage passwordPolicyStorage) {
        processor = payloadManager;
        this.context = context;
        this.journal = journal;
        this.adminModeManager = adminModeManager;
        this.passwordPolicyStorage = passwordPolicyStorage;
    }

    /**
     * Overridable hook; subclasses that override it call super so that the payload is still
     * applied with the same report.
     */
    protected void applyWithReporting(KeyValueStore report) throws FeatureException {
        processor.applyWithReporting(report);
    }


    @Override
    public ScriptResult execute(String[] arguments) {
        try {
            // Called before parsing; only FeatureException is caught, so any other exception from
            // this call or from parsing propagates out of execute.
            adminModeManager.enterUserMode();

            KeyValueStore report = ReportArgsParser.parseReport(arguments);
            if (isPolicyAvailable()) {
                applyWithReporting(report);
            } else {
                wipeWithReporting(report);
            }

            // Reached only when apply or wipe did not throw.
            if (!adminModeManager.isAdminRestrictionEnabled()) {
                adminModeManager.onAuthRestrictionDisabled();
            }

            journal.logInfo(context.getString(R.string.str_eventlog_action_auth));

            return ScriptResult.OK;
        } catch (FeatureException e) {
            LOGGER.error("failed applying auth policy", e);

            return ScriptResult.FAILED;
        }
    }

    protected void wipeWithReporting(KeyValueStore report) throws FeatureException {
        processor.wipeWithReporting(report);
    }

    protected abstract boolean isPolicyAvailable();

    /**
     * Gives subclasses the storage for their availability checks, while the field itself stays
     * private.
     */
    protected PasswordPolicyStorage getPasswordPolicyStorage() {
        return passwordPolicyStorage;
    }
}
