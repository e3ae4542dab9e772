/*
 * Adapts a RemoteConsumer to ServiceCallback. execute forwards the service to the consumer and
 * logs any RemoteException instead of rethrowing it. onFailure only logs, so the consumer never
 * learns that binding failed.
 */
package app.control;

import android.os.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceCallbackAdapter<T> implements ServiceCallback<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceCallbackAdapter.class);

    private final RemoteConsumer<T> callback;

    public ServiceCallbackAdapter(RemoteConsumer<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure() {
        LOGGER.error("Failed to connect to service");
    }

    @Override
    public void execute(T t) {
        try {
            callback.accept(t);
        } catch (RemoteException e) {
            LOGGER.error("Got remote exception", e);
        }
    }
}
