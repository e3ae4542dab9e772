/*
 * Callback contract for a ScriptCommand, delivered either alone or with its argument array.
 */
package app.script;

public interface CommandListener {

    void onCommand(ScriptCommand command);

    void onCommandWithArgs(ScriptCommand command, String[] arguments);

}
