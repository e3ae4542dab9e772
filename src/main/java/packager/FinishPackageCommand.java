/*
 * Script command registered under "finishpkg" that ignores its arguments and always reports
 * TERMINATED to the script runner.
 */
package packager;

import app.script.CommandRunner;
import app.script.ScriptResult;

public class FinishPackageCommand implements CommandRunner {

    public static final String FINISH_COMMAND = "finishpkg";

    @Override
    public ScriptResult execute(String[] strings) {
        return ScriptResult.TERMINATED;
    }
}
