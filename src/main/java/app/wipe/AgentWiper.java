/*
 * Single operation that removes the agent; it is called from DefaultWipeActions.wipeAgent.
 */
package app.wipe;

public interface AgentWiper {
    void wipe();
}
