package commands;

import app.script.CommandRunner;
import app.script.ScriptResult;

/**
 * Comment command is used for inline comments in scripts.
 */
public class CommentCommand implements CommandRunner {

    /**
     * Separator for rem command.
     */
    public static final String separator = ";";

    /**
     * Keyword that will be used to start comments.
     */
    public static final String commentKeyword = "rem";

    /**
     * A comment line does nothing when run. Every argument is ignored and the result is always OK.
     */
    @Override
    public ScriptResult execute(String[] args) {
        return ScriptResult.OK;
    }
}
