/*
 * Script command that rebuilds every collection schedule through the controller.
 */
package app.collection;

import app.script.CommandRunner;
import app.script.ScriptResult;

import javax.inject.Inject;

/**
 * Reloads all collection schedules.
 */
public class ReloadSchedulesCommand implements CommandRunner {

    /**
     * Command name registered by DataCollectionBaseModule.
     */
    public static final String RELOAD_COMMAND = "__reloadcollectionschedules";

    private final DataCollectionController controller;

    @Inject
    public ReloadSchedulesCommand(final DataCollectionController controller) {
        this.controller = controller;
    }

    @Override
    public ScriptResult execute(String[] args) {
        // Always reports OK, whatever arguments are passed.
        controller.restart();
        return ScriptResult.OK;
    }
}
