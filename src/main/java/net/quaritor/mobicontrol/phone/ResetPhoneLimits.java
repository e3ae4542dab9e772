/*
 * Script command, named by NAME, that resets the call, SMS or data call counters named in its
 * positional arguments through PhoneLimitsProcessor. Names match regardless of case, unknown words
 * are ignored, and it returns ScriptResult.OK in every case.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import app.function.Function1;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.stream.FluentStream;

import commands.ParsedArguments;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resets required counters
 */
public class ResetPhoneLimits implements CommandRunner {

    public static final String NAME = "reset_phone_limits";
    private static final String CALLS = "calls";
    private static final String SMS = "sms";
    private static final String DATA = "data";
    private static final Logger LOGGER = LoggerFactory.getLogger(ResetPhoneLimits.class);
    private final PhoneLimitsProcessor processor;

    @Inject
    public ResetPhoneLimits(final PhoneLimitsProcessor processor) {
        this.processor = processor;
    }

    private static Function1<Boolean, String> caseInsensitive(final String item) {
        return new Function1<Boolean, String>() {
            @Override
            public Boolean invoke(String input) {
                return item.equalsIgnoreCase(input);
            }
        };
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        final FluentStream<String> parameters = FluentStream.of(new ParsedArguments(arguments).getPositionalArguments());

        // Each counter is checked separately. So the arguments "SMS calls calls foo" reset calls
        // once and then SMS once, in this fixed order whatever the argument order, and foo is
        // ignored; no arguments reset nothing.
        if (parameters.anyMatch(caseInsensitive(CALLS))) {
            LOGGER.debug("Resetting calls count");
            processor.resetCallsCount();
        }

        if (parameters.anyMatch(caseInsensitive(SMS))) {
            LOGGER.debug("Resetting sms count");
            processor.resetSmsCount();
        }

        if (parameters.anyMatch(caseInsensitive(DATA))) {
            LOGGER.debug("Resetting data count");
            processor.resetDataCount();
        }

        return ScriptResult.OK;
    }
}
