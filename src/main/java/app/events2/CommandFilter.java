/*
 * Turns one command into a list of commands.
 */
package app.events2;

import java.util.List;

public interface CommandFilter {
    List<Command2> filter(Command2 command);
}
