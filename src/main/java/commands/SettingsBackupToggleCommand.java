/*
 * Script command that switches settings backup on or off from a single argument. After quotes are
 * stripped, 'off' in any case disables backup and any other value enables it.
 */
package commands;

import app.util2.StringUtils;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.settings.BackupSettingsStore;

import java.util.Arrays;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsBackupToggleCommand implements CommandRunner {

    public static final String COMMAND_NAME = "settingsbackuptoggle";
    private static final String OFF_VALUE = "off";

    private static final int ARG_COUNT = 1;

    private static final Logger LOG = LoggerFactory.getLogger(SettingsBackupToggleCommand.class);

    private final BackupSettingsStore settings;

    @Inject
    SettingsBackupToggleCommand( final BackupSettingsStore settings ) {
        this.settings = settings;
    }

    @Override
    public ScriptResult execute( final String[] args ) {
        // Exactly one argument is required; zero, two or more fail without changing the setting.
        if(args == null || args.length != ARG_COUNT){
            LOG.error("settingsbackuptoggle failed, should have two parameters. params= {}", Arrays.toString(args));
            return ScriptResult.FAILED;
        }
        final String value = StringUtils.stripQuotes(args[0]);

        if ( value == null ) {
            LOG.error("settingsbackuptoggle failed, the parameter is null");
            return ScriptResult.FAILED;
        }

        // Any value other than off, such as "on" or "1", enables backup.
        settings.setBackupEnabled(!OFF_VALUE.equalsIgnoreCase(value));

        return ScriptResult.OK;
    }
}
