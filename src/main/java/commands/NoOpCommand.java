/*
 * Script command that does nothing with its arguments and always returns OK.
 */
package commands;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

public class NoOpCommand implements CommandRunner {
    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {
        return ScriptResult.OK;
    }
}
