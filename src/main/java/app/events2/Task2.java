/*
 * Lifecycle contract for a command batch: start or restart a run, add commands, pause, resume,
 * retry, cancel and complete it, and query its state and command summary.
 */
package app.events2;

import java.util.Collection;

import app.policy.AgentConfiguration;

public interface Task2 {
    boolean isRunning();

    void addCommands(Collection<Command2> reset);

    AgentConfiguration getReporter();

    void cancel();

    void complete();

    void start(String policy, SessionListener listener);

    void addCommandArray(Command2... reset);

    void retry();

    Collection<Object[]> getCommandSummary();

    void restart(SessionListener listener);

    boolean isCompleted();

    boolean isStarted();

    void pause();

    void resume();
}
