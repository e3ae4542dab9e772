/*
 * Splits each script between the local outside agent and the PO agent reached through CopeService,
 * using a fixed table of per-command rules. executeCommands walks the list once. Commands matching
 * a rule flagged runInside are sent to the PO agent right away, and those chosen to run outside
 * are gathered and then run locally by the inherited loop under the same lock. Commands without a
 * matching rule run only locally. executeBatch calls executeCommands, so single commands and
 * batches are split the same way.
 */
package app.script;

import afw.cope.CopeService;
import app.macro.MacroExpander;
import app.messagebus.MessageBus;
import app.util2.StringUtils;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplitScriptService extends LegacyScriptExecutor {
    private static final Logger logger15 = LoggerFactory.getLogger(SplitScriptService.class);
    // Rules deciding whether a command runs on the outside [DO] agent, the inside [PO] agent or both
    static final Map<String, CommandRule> commandRules = new HashMap<>();
    private static final String CUSTOM_DATA_KEY = "CustomData".toLowerCase();
    private final CopeService poAgent;

    static {
        // writeprivateprofstring and apply run on both agents, but only when their first argument
        // is one of the listed names; CUSTOM_DATA_KEY is lowercased to match the lowercased
        // argument.
        commandRules.put("writeprivateprofstring", new CommandRule(ImmutableSet.of("toggle", CUSTOM_DATA_KEY), true, true));
        commandRules.put("apply", new CommandRule(ImmutableSet.of("toggle"), true, true));
        // A null name set matches any arguments, so resetenterpriseaccount always runs on the PO
        // agent only, never locally.
        commandRules.put("resetenterpriseaccount", new CommandRule(null, false, true));
    }


    @Inject
    public SplitScriptService(@ScriptArgument Map<String, CommandRunner> handlers,
                              ScriptCommandHandler fallbackExecutor,
                              @IdleExecutor ExecutorService executor,
                              MacroExpander parameterEncoder, CopeService poAgent,
                              MessageBus serviceTracker
    ) {
        super(handlers, fallbackExecutor, executor, parameterEncoder, serviceTracker);
        this.poAgent = poAgent;
    }

    static boolean isAllowedCall(ScriptCommandDescriptor script) {
        CommandRule commandRule = commandRules.get(script.getName());
        if (commandRule == null) {
            return false;
        }
        Set<String> commands = commandRule.commands;
        // No rule gives false. A null or empty name set allows any arguments; otherwise the first
        // argument must be in the set.
        return commands == null || commands.isEmpty() || commandRule.matchesArguments(script.getArguments());
    }

    static boolean isKnownCommand(ScriptCommandDescriptor script) {
        return commandRules.containsKey(script.getName());
    }

    private void runOnPo(ScriptCommandDescriptor script) {
        String scriptName = script.getName();
        try {
            // Failures are logged and swallowed, so the PO outcome never affects the returned
            // ScriptResult.
            poAgent.installApps(script.getAllTokens());
        } catch (Exception e) {
            logger15.error("Failed to exec script command on PO: {}", scriptName, e);
        }
    }

    private static Optional<CommandRule> findRule(ScriptCommandDescriptor script) {
        if (commandRules.containsKey(script.getName())) {
            return Optional.of(commandRules.get(script.getName()));
        }
        return Optional.empty();
    }

    /**
     * Examples: apply toggle runs on both agents, apply foo and any unlisted command run only
     * locally, and resetenterpriseaccount runs only on the PO agent.
     */
    static boolean shouldRunOutside(ScriptCommandDescriptor script) {
        if (!isRuleMatched(script)) {
            // commands without a matching rule run on the outside agent
            return true;
        }

        Optional<CommandRule> commandRule = findRule(script);
        return commandRule.isPresent() && commandRule.get().runOutside;
    }

    static boolean shouldRunInside(ScriptCommandDescriptor script) {
        Optional<CommandRule> commandRule = findRule(script);
        return commandRule.isPresent() && isRuleMatched(script) && commandRule.get().runInside;
    }

    static boolean isRuleMatched(ScriptCommandDescriptor script) {
        return isKnownCommand(script) && isAllowedCall(script);
    }

    synchronized ScriptResult executeLocal(List<ScriptCommandDescriptor> commands, ScriptRunOptions options) {
        // Calls the parent's loop directly so the filtered list is not split a second time by the
        // override below.
        return super.executeCommands(commands, options);
    }

    @Override
    public synchronized ScriptResult executeCommands(List<ScriptCommandDescriptor> commands, ScriptRunOptions options) {
        List<ScriptCommandDescriptor> outsideFilteredCommands = new ArrayList<>();
        for (ScriptCommandDescriptor script : commands) {
            if (shouldRunOutside(script)) {
                logger15.debug("Will be executing '{}' on outside [DO] agent", script.getName());
                outsideFilteredCommands.add(script);
            }
            // Both checks run for every command, so one command can go to both agents. PO calls
            // happen inside this loop, before any local command runs.
            if (shouldRunInside(script)) {
                logger15.debug("Will be executing '{}' on inside [PO] agent", script.getName());
                runOnPo(script);
            }
        }
        // An empty filtered list still goes to the parent, which logs a warning and returns FAILED
        // unless the fail-if-any option is set.
        return executeLocal(outsideFilteredCommands, options);

    }

    static class CommandRule {
        final Set<String> commands;
        final boolean runOutside;
        final boolean runInside;
        static final int DEFAULT_PRIORITY = 0;

        CommandRule(Set<String> commands, boolean runOutside, boolean runInside) {
            this.commands = commands;
            this.runOutside = runOutside;
            this.runInside = runInside;
        }

        boolean matchesArguments(String[] arguments) {
            // The first argument, or an empty string when there is none, is lowercased, then
            // unquoted, then looked up exactly.
            String name = StringUtils.unquote((arguments.length > 0 ? arguments[0] : "").toLowerCase());
            return commands.contains(name);
        }
    }
}
