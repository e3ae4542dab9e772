package app.remote;

/**
 * Makes the engine for a remote-control session; the engine sends back through the listener.
 */
public interface RemoteControlEngineFactory {

    RemoteControlEngine create(MessageListener listener);
}
