/*
 * Script command that saves the log to a path taken from its first positional argument after macro
 * expansion.
 */
package app.logging;

import com.google.inject.Inject;

import app.macro.MacroExpander;
import app.script.CommandRunner;
import app.script.ScriptResult;

import commands.ParsedArguments;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetrieveMdmLogCommand implements CommandRunner {
    public static final String RETRIEVE_COMMAND = "retrieve_mdm_log";
    private static final int MIN_PARAMETERS = 1;
    private static final Logger LOG = LoggerFactory.getLogger(RetrieveMdmLogCommand.class);

    private final MdmLogManager exporter;
    private final MacroExpander pathResolver;

    @Inject
    public RetrieveMdmLogCommand(MdmLogManager exporter,
                                 MacroExpander pathResolver) {
        this.exporter = exporter;
        this.pathResolver = pathResolver;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        ParsedArguments parsedArguments = new ParsedArguments(arguments);

        // With no positional argument it logs a warning and returns FAILED without calling the
        // exporter. Arguments after the first are ignored.
        if (parsedArguments.getPositionalArguments().size() < MIN_PARAMETERS) {
            LOG.warn("Not enough parameters");
            return ScriptResult.FAILED;
        }
        String path = pathResolver.expand(parsedArguments.getPositionalArguments().get(0));

        LOG.debug("Saving log to {}", path);
        // OK is returned as soon as saveMdmLog returns without throwing.
        exporter.saveMdmLog(path);
        return ScriptResult.OK;
    }
}
