/*
 * Decides how a script's connect request is answered and, when a real connection attempt is
 * needed, ties the script callback to connection events. connect first checks the current state.
 * If the agent is already connected, has no network or is not configured, it answers at once and
 * schedules the callback with that status. Otherwise it registers the callback with a timeout and
 * adds a listener to the ConnectionController that schedules the callback with status NONE. It
 * then asks ServerConnection to connect, and removing the listener is handed to the scheduler as
 * cleanup. disconnect works separately, by sending a message on the bus.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.agent;

import com.google.inject.Inject;

import app.agent.ServerConnection;
import app.control.MessageType;
import jscallback.CallbackArgument;
import jscallback.CallbackArgumentFactory;
import jscallback.CallbackCleanup;
import jscallback.CallbackHandler;
import jscallback.CallbackScheduler;
import jscallback.FunctionWrapper;
import jscallback.InvocableCallback;
import app.messagebus.MessageBus;
import app.messagebus.MessageBusException;
import app.netinfo.ConnectivityState;
import communication.CommunicationListener;
import communication.ConnectionController;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to manage the connection to the server within the javaScript engine.
 */
public class AgentConnectionHelper extends CallbackScheduler {

    private static final Logger LOGGER = LoggerFactory.getLogger(AgentConnectionHelper.class);

    /**
     * Default callback timeout, five minutes in milliseconds, used whenever the script passes zero
     * or a negative timeout.
     */
    private static final long INVOCATION_TIMEOUT = TimeUnit.MINUTES.toMillis(5);

    private final ServerConnection connectivityManager;
    private final ConnectionController communicationManager;
    private final MessageBus messageBus;
    private final ConnectivityState networkInfo;

    @Inject
    public AgentConnectionHelper(final ServerConnection connectivityManager,
                                 final ConnectionController communicationManager,
                                 final MessageBus messageBus,
                                 final ConnectivityState networkInfo,
                                 final CallbackHandler callbackHandler,
                                 final CallbackArgumentFactory callbackArgumentFactory) {
        super(callbackHandler, callbackArgumentFactory);

        this.connectivityManager = connectivityManager;
        this.communicationManager = communicationManager;
        this.messageBus = messageBus;
        this.networkInfo = networkInfo;
    }

    /**
     * Passed to the scheduler as a method reference, so the timed-out status is computed when it
     * is invoked, not when the callback is registered.
     */
    private List<CallbackArgument> createTimedOutCallbackArguments() {
        return createTimedOutCallbackArguments(getTimedOutStatusCode());
    }

    private List<CallbackArgument> getCallbackArguments(final boolean hasJavaScriptCallback) {
        return createCallbackArguments(AgentConnectStatusCode.NONE, hasJavaScriptCallback);
    }

    /**
     * The lambda captures the same listener instance that connect adds, so that exact object is
     * the one removed.
     */
    private CallbackCleanup getCleanupForListener(final CommunicationListener listener) {
        return () -> communicationManager.removeListener(listener);
    }

    /**
     * The order of checks decides ties: an existing connection beats missing network, which beats
     * missing configuration. For example, a connected controller with no network gives
     * ALREADY_CONNECTED. NONE means a real connect attempt is needed.
     */
    private AgentConnectStatusCode getConnectStatusIfAsyncConnectNotRequired() {
        final boolean isWorkspaceDeviceConfigured = connectivityManager.isConnected();
        final boolean isNetworkAvailable = networkInfo.isNetworkAvailable();

        if (communicationManager.isConnected()) {
            return AgentConnectStatusCode.ALREADY_CONNECTED;
        } else if (!isNetworkAvailable) {
            return AgentConnectStatusCode.NO_NETWORK;
        }  else if (!isWorkspaceDeviceConfigured){
            return AgentConnectStatusCode.NOT_CONFIGURED;
        }

        return AgentConnectStatusCode.NONE;
    }

    /**
     * Worked cases at timeout: network up and controller connected gives SERVER_BUSY, network up
     * but not connected gives SERVER_UNREACHABLE, and network down gives NO_NETWORK whatever the
     * connection state.
     */
    private AgentConnectStatusCode getTimedOutStatusCode() {
        if (networkInfo.isNetworkAvailable()) {
            return communicationManager.isConnected() ? AgentConnectStatusCode.SERVER_BUSY : AgentConnectStatusCode.SERVER_UNREACHABLE;
        } else {
            return AgentConnectStatusCode.NO_NETWORK;
        }
    }

    boolean connect(final FunctionWrapper callback,
                    final int timeout) {
        // The script timeout is used in the same unit as INVOCATION_TIMEOUT. A value of 0 becomes
        // 300000, and 2000 stays 2000.
        final long invocationTimeout = timeout <= 0 ? INVOCATION_TIMEOUT : timeout;
        final boolean hasCallback = callback != null;

        final AgentConnectStatusCode connectStatusIfAsyncConnectNotRequired = getConnectStatusIfAsyncConnectNotRequired();
        if (connectStatusIfAsyncConnectNotRequired.isNone()) {
            if (hasCallback) {
                final InvocableCallback javaScriptCallback = createJavaScriptCallback(callback, invocationTimeout);
                final CommunicationListener listener = () -> scheduleRegisteredJavaScriptCallback(javaScriptCallback, getCallbackArguments(true));
                // The callback is registered before the listener is added, so an event that fires
                // right after addListener already finds a registered callback.
                registerJavaScriptCallback(javaScriptCallback, getCleanupForListener(listener), this::createTimedOutCallbackArguments);
                communicationManager.addListener(listener);
            }
            // Returns what ServerConnection.connect reports for starting the attempt; the eventual
            // outcome reaches the script only through the callback.
            return connectivityManager.connect(true);
        } else {
            // Of the three immediate statuses only ALREADY_CONNECTED maps to SUCCESSFUL, so
            // NO_NETWORK and NOT_CONFIGURED return false here.
            final boolean successful = connectStatusIfAsyncConnectNotRequired.isSuccessful();
            if (hasCallback) {
                // Nothing is left to wait for, so the callback is scheduled unregistered with the
                // status already computed.
                scheduleUnregisteredJavaScriptCallback(createJavaScriptCallback(callback, invocationTimeout), connectStatusIfAsyncConnectNotRequired);
            }
            return successful;
        }
    }

    /**
     * Returns true once the message is sent, not once the connection is torn down; a bus failure
     * is logged and yields false.
     */
    public boolean disconnect() {
        try {
            messageBus.send(MessageType.DISCONNECT.asMessage());
            return true;
        } catch (final MessageBusException e) {
            LOGGER.error("failed sending disconnect message to tear down connection", e);
            return false;
        }
    }
}
