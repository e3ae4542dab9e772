package commands;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.ParseUtils;
import device.control.DeviceActionScheduler;

/**
 * Turn off current device.
 */
public class TurnOffCommand implements CommandRunner {
    /**
     * The command always returns OK. A missing argument, or one that ParseUtils cannot parse,
     * falls back to DEFAULT_DELAY.
     */
    public static final String COMMAND_NAME = "turnoff";

    private static final int DEFAULT_DELAY = 5;

    private final DeviceActionScheduler device;

    @Inject
    public TurnOffCommand(final DeviceActionScheduler device) {
        this.device = device;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        int delay = DEFAULT_DELAY;

        if(arguments.length > 0) {
            Optional<Integer> parsedDelay = ParseUtils.parseInt(arguments[0]);

            if (parsedDelay.isPresent()) {
                delay = parsedDelay.get();
            }
        }

        device.scheduleShutdown(delay);

        return ScriptResult.OK;
    }
}
