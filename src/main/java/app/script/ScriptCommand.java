/*
 * Fixed set of script commands, each carrying its lowercase command word; for example,
 * RESET_PASSWORD carries "resetpassword".
 */
package app.script;

public enum ScriptCommand {
    WIPE_APPLICATION("wipeapplication"),
    RESET_PASSWORD("resetpassword");

    private final String command;

    ScriptCommand(String command) {
        this.command = command;
    }

    public final String getCommand() {
        return command;
    }
}
