/*
 * Handles the start_app_launcher script command by turning its text arguments into calls on
 * AppLauncherScheduler. It also cancels any schedule when the post-agent-wipe bus message arrives.
 * execute reads the toggle first. For enable it cancels the current schedule and then schedules
 * again with a parsed duration and the raw time unit; for disable it only cancels.
 */
package device.control;

import com.google.inject.Inject;

import app.arrays.ArgumentsUtils;
import app.control.AppLauncherScheduler;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.script.CommandRunner;
import app.script.ScriptResult;

import java.util.Locale;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.text.StringsKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This handler is used to schedule a one time launch of application.
 * Command syntax is,
 * start_app_launcher ${1:<enable||disable>} ${2:<integer>} ${3:<time unit>}
 */
@Subscriber
public final class AppLauncherCommand implements CommandRunner {

    public static final String COMMAND_NAME = "start_app_launcher";

    public static final String TOGGLE_ENABLE = "enable";
    public static final String TOGGLE_DISABLE = "disable";
    /**
     * Only the toggle is required; a missing duration or time unit is handled in parseDuration and
     * parseTimeUnit.
     */
    public static final int ARG_COUNT_MIN = 1;
    /**
     * Used when the duration argument is missing or is not a whole number.
     */
    public static final long DEFAULT_DURATION = 2L;

    private static final Logger LOGGER = LoggerFactory.getLogger(AppLauncherCommand.class);

    private final AppLauncherScheduler appLauncherScheduler;

    /**
     * Constructor for Constructor Injection.
     *
     * @param appLauncherScheduler the scheduler to be used
     */
    @Inject
    public AppLauncherCommand(final AppLauncherScheduler appLauncherScheduler) {
        this.appLauncherScheduler = appLauncherScheduler;
    }

    /**
     * Maps each positional argument to its index in the arguments array: toggle at 0, duration at
     * 1, time unit at 2.
     */
    private enum Argument {
        TOGGLE(0), DURATION(1), TIMEUNIT(2);

        private static final EnumEntries<Argument> ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<Argument> getEntries() {
            return ENTRIES;
        }

        private final int index;

        Argument(int index) {
            this.index = index;
        }

        public final int getIndex() {
            return this.index;
        }
    }

    /**
     * Cancels any ongoing schedule on Post Agent Wipe event.
     */
    @SuppressWarnings("squid:S1172")
    @Subscriptions(@Subscription("net.sotimobicontrol.POST_AGENT_WIPE"))
    public void onPostAgentWipe() {
        appLauncherScheduler.cancelSchedule();
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        ScriptResult scriptResult;
        if (arguments.length < ARG_COUNT_MIN) {
            LOGGER.error("Incorrect number of arguments provided to start App Launcher command. Skipping...");
            return ScriptResult.FAILED;
        }

        // Trimming and lowercasing with Locale.ROOT make the match ignore case and surrounding
        // spaces, so " Enable " becomes "enable", with no locale-specific case rules applied.
        final String toggle = StringsKt.trim((CharSequence) arguments[Argument.TOGGLE.getIndex()]).toString().toLowerCase(Locale.ROOT);

        if (toggle.equals(TOGGLE_ENABLE)) {
            LOGGER.debug("Scheduling new App Launcher task");
            // The existing schedule is cancelled before the new one is set up, so an enable
            // command replaces what was scheduled rather than adding to it.
            appLauncherScheduler.cancelSchedule();
            appLauncherScheduler.scheduleAppLauncher(parseDuration(arguments), parseTimeUnit(arguments));

            scriptResult = ScriptResult.OK;
        } else if (toggle.equals(TOGGLE_DISABLE)) {
            LOGGER.debug("Cancelling App Launcher Task");
            appLauncherScheduler.cancelSchedule();

            scriptResult = ScriptResult.OK;
        } else {
            // Any toggle other than enable or disable fails without touching the scheduler.
            LOGGER.debug("Incorrect value provided for toggle. Skipping...");
            scriptResult = ScriptResult.FAILED;
        }

        return scriptResult;
    }

    /**
     * Returns the duration argument as a long: "15" gives 15, while a missing argument or text
     * such as "abc" or "1.5" gives DEFAULT_DURATION of 2.
     */
    private long parseDuration(final String[] commandLineArguments) {
        final String duration = ArgumentsUtils.getArgument(commandLineArguments, Argument.DURATION.getIndex());
        if (duration != null) {
            final Long d = StringsKt.toLongOrNull(duration);
            if (d != null) {
                return d;
            }
        }

        return DEFAULT_DURATION;
    }

    /**
     * Passes the third argument on as raw text, with no parsing or validation here.
     */
    private String parseTimeUnit(final String[] commandLineArguments) {
        return ArgumentsUtils.getArgument(commandLineArguments, Argument.TIMEUNIT.getIndex());
    }
}
