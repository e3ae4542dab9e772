/*
 * Runs the "manualblacklist" script command: the first argument names an action, and the rest are
 * passed to the matching handler method. execute lowercases the action, looks it up in the nested
 * enum by its text, binds the injected handler onto that constant and runs it. An action that
 * matches nothing maps to a do-nothing constant and still returns OK. Only an empty argument array
 * returns FAILED.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Command to support the manual blacklist feature.
 */
public class ManualBlacklistCommand implements CommandRunner {
    public static final String NAME = "manualblacklist";
    /**
     * Only the action word is required; "list" alone passes, with an empty argument array for the
     * handler.
     */
    private static final int MINIMUM_ARGS = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger(ManualBlacklistCommand.class);
    private final ManualBlacklistCommandHandler manualBlacklistCommandHandler;

    /**
     * Maps each action text to one handler call. Constants are created by the JVM, so the handler
     * is a field filled by bindHandler rather than a constructor argument.
     */
    private enum ManualBlacklistOptions {
        ON("on") {
            @Override protected void execute(final String[] commandArguments) {
                handler.turnOnApplicationBlacklist();
            }
        },
        OFF("off") {
            @Override protected void execute(final String[] commandArguments) {
                handler.turnOffApplicationBlacklist();
            }
        },
        ADD("add") {
            @Override protected void execute(final String[] commandArguments) {
                handler.addBlacklistedPackages(commandArguments);
            }
        },
        REMOVE("remove") {
            @Override protected void execute(final String[] commandArguments) {
                handler.removeBlacklistedPackages(commandArguments);
            }
        },
        LIST("list") {
            @Override protected void execute(final String[] commandArguments) {
                handler.logBlacklistedPackages();
            }
        },
        RESET("reset") {
            @Override protected void execute(final String[] commandArguments) {
                handler.resetBlacklist();
            }
        },

        ADD_ALLOWED("addallowed") {
            @Override protected void execute(final String[] commandArguments) {
                handler.addAllowedActivity(commandArguments);
            }
        },

        REMOVE_ALLOWED("removeallowed") {
            @Override protected void execute(final String[] commandArguments) {
                handler.removeAllowedActivity(commandArguments);
            }
        },

        /**
         * Returned for every unmatched text; its empty body lets unknown actions finish without
         * any change.
         */
        NULL_OPTION("") {
            @Override protected void execute(final String[] commandArguments) {
            }
        };


        protected ManualBlacklistCommandHandler handler;

        static ManualBlacklistOptions bindHandler(ManualBlacklistOptions manualBlacklistOptions,
                                                  ManualBlacklistCommandHandler manualBlacklistCommandHandler) {
            return manualBlacklistOptions.init(manualBlacklistCommandHandler);
        }

        static ManualBlacklistOptions lookup(String action) {
            return getByName(action);
        }

        private final String name;

        /**
         * Exact, case-sensitive match against the lowercase texts, which is why doProcess
         * lowercases first: "AddAllowed" becomes "addallowed" and finds ADD_ALLOWED.
         */
        private static ManualBlacklistOptions getByName(String name) {
            for (ManualBlacklistOptions option : values()) {
                if (name.equals(option.name)) {
                    return option;
                }
            }

            return NULL_OPTION;
        }

        /**
         * Returns the constant itself so that lookup, binding and execute chain in one expression.
         */
        private ManualBlacklistOptions init(ManualBlacklistCommandHandler handler) {
            this.handler = handler;
            return this;
        }

        ManualBlacklistOptions(final String name) {
            this.name = name;
        }

        protected abstract void execute(final String[] commandArguments);
    }

    @Inject
    public ManualBlacklistCommand(ManualBlacklistCommandHandler manualBlacklistCommandHandler) {
        this.manualBlacklistCommandHandler = manualBlacklistCommandHandler;
    }

    private ScriptResult doProcess(String[] args) {
        if (args.length < MINIMUM_ARGS) {
            LOGGER.error("not enough parameters for {}: {}", NAME, Arrays.toString(args));
            return ScriptResult.FAILED;
        }

        // Locale.ENGLISH keeps lowercasing independent of the device locale; under a Turkish
        // locale "LIST" would lowercase with a dotless i and miss the list action.
        String action = args[0].toLowerCase(Locale.ENGLISH);
        // Drops the action: ["add", "com.a", "com.b"] yields ["com.a", "com.b"], and a one-element
        // array yields an empty one.
        String[] commandArguments = Arrays.copyOfRange(args, 1, args.length);

        // The result is OK whatever the handler did, since execute gives no outcome back.
        ManualBlacklistOptions.bindHandler(ManualBlacklistOptions.lookup(action), manualBlacklistCommandHandler).execute(commandArguments);

        LOGGER.debug("completed {} command", NAME);
        return ScriptResult.OK;
    }

    @Override
    public ScriptResult execute(String[] args) {
        LOGGER.debug("executing {} {} command..", NAME, Arrays.toString(args));
        return doProcess(args);
    }
}
