/*
 * Script command that takes no action and reports OK whatever arguments it gets.
 */
package debugreport2;

import app.script.CommandRunner;
import app.script.ScriptResult;

public class PingCommand implements CommandRunner {
  public static final String COMMAND_NAME = "mc_ping";

  @Override
  public ScriptResult execute(String[] strings) {
    return ScriptResult.OK;
  }
}
