/*
 * Stores a lockdown orientation value taken from a script and announces the change with an
 * in-process broadcast of the "change.lockdown.orientation" intent. saveOrientation does the work,
 * and execute wraps it without looking at the outcome.
 */
package commands;

import android.content.Intent;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockdownOrientationCommand implements CommandRunner {
    public static final String COMMAND_NAME = "lockdownorientation";

    private static final int ARG_COUNT = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger(LockdownOrientationCommand.class);

    private final LockdownSettingsStore lockdownManager;
    private final LocalBroadcastManager broadcaster;

    @Inject
    LockdownOrientationCommand(final LockdownSettingsStore lockdownManager, final LocalBroadcastManager broadcaster) {
        this.lockdownManager = lockdownManager;
        this.broadcaster = broadcaster;
    }

    private void saveOrientation(final String[] args) {
        // Exactly one argument is required. A null, empty or longer array is only logged, and
        // execute still returns OK, so the result never shows whether anything was saved; the
        // value itself is stored unchecked.
        if (args != null && args.length == ARG_COUNT) {
            String value = args[0];
            LOGGER.debug("saveOrientation lockdownorientation={}", value);
            // The store is written before the broadcast, so a receiver that reads the setting on
            // receipt sees the new value.
            lockdownManager.setOrientation(value);
            broadcaster.sendBroadcast(new Intent("change.lockdown.orientation"));
        } else {
            LOGGER.error("saveOrientation failed [{}]", Arrays.toString(args));
        }
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        saveOrientation(arguments);
        return ScriptResult.OK;
    }
}
