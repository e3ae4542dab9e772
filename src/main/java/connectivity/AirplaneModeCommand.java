/*
 * Script command that turns airplane mode on or off from its first argument and passes the flag to
 * the injected setter. It reports FAILED only when no argument is given.
 */
package connectivity;

import app.script.CommandRunner;
import app.script.ScriptResult;
import com.google.inject.Inject;
import featurecontrol.AirplaneModeSetter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AirplaneModeCommand implements CommandRunner {
    public static final String COMMAND_NAME = "airplanemode";
    private static final String ENABLED_VALUE = "1";
    private static final Logger LOG = LoggerFactory.getLogger(AirplaneModeCommand.class);
    private final AirplaneModeSetter service;

    @Inject
    public AirplaneModeCommand(AirplaneModeSetter service) {
        this.service = service;
    }

    @Override
    public ScriptResult execute(String[] command) {
        // An empty argument array fails here, before command[0] is read.
        if (command.length < 1) {
            LOG.error("Not enough parameters specified");
            return ScriptResult.FAILED;
        }
        // Only the exact string "1" enables; "0", "true" or "ON" all disable.
        return setAirplaneMode(ENABLED_VALUE.equals(command[0]));
    }

    private ScriptResult setAirplaneMode(boolean enabled) {
        LOG.debug("phone, enable ={}", Boolean.valueOf(enabled));
        this.service.setAirplaneMode2(enabled);
        // OK is returned whatever the setter did, because no outcome of the call is read.
        return ScriptResult.OK;
    }
}
