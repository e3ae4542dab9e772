package app.location;

import com.google.android.gms.location.LocationCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps each listener to the callback handed to the fused provider, so stopUpdates can later remove
 * exactly that callback.
 */
public class CallbackRegistry {
    private final Map<LocationEventListener, LastLocationCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * Registers a {@code client}, creates a {@code LocationCallback}
     *
     * @param client to register
     * @return the callback created for the client
     */
    public LastLocationCallback register(final LocationEventListener client) {
        LastLocationCallback callback = new LastLocationCallback(client);
        // Registering the same listener again replaces its earlier callback, which unregister can
        // then no longer return.
        callbacks.put(client, callback);
        return callback;
    }

    /**
     * Removes a {@code registered client}
     *
     * @param client to unregister
     * @return registered LocationCallback, or null if none was registered
     */
    public LocationCallback unregister(final LocationEventListener client) {
        return callbacks.remove(client);
    }
}
