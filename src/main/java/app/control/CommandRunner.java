package app.control;

/**
 * Runs one command string. The implementations here return false for failures they catch instead
 * of throwing.
 */
public interface CommandRunner {

    /**
     * Run a command.
     *
     * @param command Command you want to use.
     * @return true if it runs successful, otherwise false.
     */
    boolean run(String command);
}
