package net.quaritor.mobicontrol.script.javascriptengine.hostobject.agent;

/**
 * The agent's mode as scripts see it (agent.Mode): the administrator mode, in which the device's
 * user may change what the agent manages, or the user mode.
 */
public enum AgentMode {
    ADMIN_MODE,
    USER_MODE
}
