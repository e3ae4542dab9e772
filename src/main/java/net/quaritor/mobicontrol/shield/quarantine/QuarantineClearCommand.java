/*
 * Script command, identified by NAME, that asks the QuarantineProcessor to run its quarantine
 * clearing pass on demand. Its arguments are ignored, and it returns OK whenever that call
 * returns, whatever the pass did.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuarantineClearCommand implements CommandRunner {

    public static final String NAME = "_qclr";

    private static final Logger LOGGER = LoggerFactory.getLogger(QuarantineClearCommand.class);

    private final QuarantineProcessor quarantineProcessor;

    @Inject
    public QuarantineClearCommand(final QuarantineProcessor quarantineProcessor) {
        this.quarantineProcessor = quarantineProcessor;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        LOGGER.debug("- begin");
        quarantineProcessor.requestQuarantineClearing();
        LOGGER.debug("- end");
        return ScriptResult.OK;
    }

}
