/*
 * Handles the advanced-settings script command by asking the injected config loader to load its
 * configuration; the arguments are ignored.
 */
package commands;

import com.google.inject.Inject;

import app.advancedsettings.StartupConfigLoader;
import app.script.CommandRunner;
import app.script.ScriptResult;

public class AdvSettingCommand implements CommandRunner{
    public static final String COMMAND_NAME="__setadvsetting";


    private final StartupConfigLoader settingsManager;

    @Inject
    public AdvSettingCommand(StartupConfigLoader configLoader){
        settingsManager=configLoader;
    }

    /**
     * Always reports OK once loadConfig returns; any failure inside the loader is not turned into
     * FAILED here.
     */
    public ScriptResult execute(final String[] args){
        settingsManager.loadConfig();
        return ScriptResult.OK;
    }

}
