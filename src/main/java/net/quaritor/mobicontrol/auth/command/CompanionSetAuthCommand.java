/*
 * A "__setauth" command that neither applies nor wipes anything. It switches the admin-mode
 * manager into user mode, notifies it when admin restriction is disabled, logs the auth action and
 * always returns OK. It shares its command name with BaseSetAuthCommand but has no payload
 * manager, no policy storage and no failure path.
 */
package net.quaritor.mobicontrol.auth.command;

import android.content.Context;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.core.R;

import eventlog.EventLogger;

public final class CompanionSetAuthCommand implements CommandRunner {
    public static final String NAME = "__setauth";
    public static final Companion Companion = new Companion();
    private final EventLogger journal;
    private final Context context;
    private final AdminModeManager adminModeManager;

    @Inject
    public CompanionSetAuthCommand(EventLogger journal, Context context,
                                   AdminModeManager adminModeManager) {

        this.journal = journal;
        this.context = context;
        this.adminModeManager = adminModeManager;
    }

    @Override
    public ScriptResult execute(String[] arguments) {

        // Same order as BaseSetAuthCommand.execute: user mode first, then the restriction check.
        adminModeManager.enterUserMode();

        if (!adminModeManager.isAdminRestrictionEnabled()) {
            adminModeManager.onAuthRestrictionDisabled();
        }

        journal.logInfo(context.getString(R.string.str_eventlog_action_auth));

        return ScriptResult.OK;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
