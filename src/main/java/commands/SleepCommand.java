/*
 * Runs as a script command that blocks the calling thread for a duration parsed from the first
 * argument. The argument is read as whole seconds and converted to milliseconds. Subclasses can
 * override parseDuration to change the parsing while reusing execute.
 */
package commands;

import com.google.common.base.Optional;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.DateUtils2;
import app.util2.ParseUtils;

import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SleepCommand implements CommandRunner {

    public static final String NAME = "sleep";
    private static final int ARG_COUNT = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger(SleepCommand.class);

    /**
     * A value that cannot be parsed is logged and treated as 0, so "abc" sleeps for no time. A
     * value of "5" passes 5 to secondsToMillis.
     */
    public long parseDuration(final String s) {
        Optional<Integer> seconds = ParseUtils.parseInt(s);

        if (!seconds.isPresent()) {
            LOGGER.error("Could not parse: {}", s);
        }
        return DateUtils2.secondsToMillis(seconds.or(0));
    }

    @Override
    public ScriptResult execute(final String[] args) {
        if (args.length < ARG_COUNT) {
            LOGGER.error("Not enough params {}", Arrays.toString(args));
            return ScriptResult.FAILED;
        }


        // The argument is lowercased before parsing so that an overriding parser sees a single
        // case. Extra arguments are ignored.
        long duration = parseDuration(args[0].toLowerCase(Locale.ENGLISH));

        try {
            Thread.sleep(duration);
        } catch (final InterruptedException e) {
            LOGGER.error("Exception", e);
            // An interrupt ends the sleep early and restores the thread's interrupt flag. The
            // command still returns OK.
            Thread.currentThread().interrupt();
        }

        return ScriptResult.OK;
    }
}
