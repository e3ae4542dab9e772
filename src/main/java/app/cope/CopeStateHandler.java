/*
 * Callbacks for a pushed agent state and for agent startup, implemented by StateApplier and
 * LoggingStateHandler.
 */
package app.cope;

import net.quaritor.mobicontrol.afw.cope.state.CopeAgentStateParcelable;

public interface CopeStateHandler {
    void applyState(CopeAgentStateParcelable copeAgentStateParcelable);

    void onStartup();
}
