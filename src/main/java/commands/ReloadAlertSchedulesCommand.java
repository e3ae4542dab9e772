/*
 * Recomputes alert schedules through the scheduler and ignores its arguments. It returns OK once
 * reschedule returns.
 */
package commands;

import app.alerts.AlertScheduler;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.Preconditions2;

import com.google.inject.Inject;

/**
 * Reloads the alert schedules.
 */
public class ReloadAlertSchedulesCommand implements CommandRunner {
    public static final String COMMAND_NAME = "__reloadalertschedules";
    private final AlertScheduler alertEngine;

    @Inject
    public ReloadAlertSchedulesCommand(AlertScheduler alertEngine) {
        // The scheduler is checked here, at construction, so the problem shows up before any
        // command runs.
        Preconditions2.checkNotNullWithMessage(alertEngine, "alertEngine should not be null");

        this.alertEngine = alertEngine;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        alertEngine.reschedule();

        return ScriptResult.OK;
    }
}
