package packager;

/**
 * Package commands with their one-letter command strings,
 * e.g. "I" for a pending install.
 */
public enum PackageAction {
    PENDING_INSTALL("I"), DOWNLOADED("D"), PENDING_UNINSTALL("U"), NO_ACTION("*");

    private final String command;

    PackageAction(String command) {
        this.command = command;
    }

    /**
     * This is an exact, case-sensitive match. Null, unknown strings and "*" all give NO_ACTION.
     */
    public static PackageAction fromCommandString(final String commandStr) {
        for (PackageAction action : values()) {
            if (action.command.equals(commandStr)) {
                return action;
            }
        }

        return NO_ACTION;
    }

    public String getCommand() {
        return command;
    }
}
