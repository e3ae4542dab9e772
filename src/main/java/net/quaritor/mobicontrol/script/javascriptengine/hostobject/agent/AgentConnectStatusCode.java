package net.quaritor.mobicontrol.script.javascriptengine.hostobject.agent;

import jscallback.CallbackStatus;

/**
 * Connect outcomes exposed to scripts as agent.ConnectionStatusCode. Each maps to a callback
 * Status. NONE means no outcome is known yet and a connect attempt still has to be started.
 */
public enum AgentConnectStatusCode implements CallbackStatus {
    /**
     * No applicable status code available.
     */
    NONE(Status.NONE),

    /**
     * Agent is already connected to the server.
     */
    ALREADY_CONNECTED(Status.SUCCESSFUL),

    NO_NETWORK(Status.FAILED),

    SERVER_UNREACHABLE(Status.FAILED),

    SERVER_BUSY(Status.FAILED),

    /**
     * Agent was not configured.
     */
    NOT_CONFIGURED(Status.FAILED);

    private final Status statusCodeStatus;

    AgentConnectStatusCode(final Status statusCodeStatus) {
        this.statusCodeStatus = statusCodeStatus;
    }

    @Override
    public Status getStatus() {
        return this.statusCodeStatus;
    }
}
