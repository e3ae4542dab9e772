/*
 * Runs the inherited profile-apply command for auth payloads, records an info entry in the event
 * log, and returns the inherited result unchanged.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import app.feature.PayloadManager;

import com.google.inject.Inject;

import app.script.ScriptResult;

import commands.CommandException;
import commands.ProfileApplyCommand;

import net.quaritor.mobicontrol.core.R;

import eventlog.EventLogger;

public class ApplyAuthSettingsHandler extends ProfileApplyCommand {
    public static final String NAME = "auth";
    private final EventLogger journal;
    private final Context context;

    @Inject
    public ApplyAuthSettingsHandler(@Auth PayloadManager policyManager, EventLogger journal, Context context) {
        super(policyManager);
        this.context = context;
        this.journal = journal;
    }

    @Override
    public ScriptResult apply(String[] args) throws CommandException {
        // If this throws CommandException, no journal entry is written, so the log records only
        // applies that returned.
        ScriptResult ret = super.apply(args);
        journal.logInfo(context.getString(R.string.str_eventlog_action_auth));
        return ret;
    }
}
