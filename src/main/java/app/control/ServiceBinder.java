/*
 * Binds once to a service described by a subclass-built intent and hands the typed interface to a
 * ServiceCallback. bind passes a fresh BoundConnection to Context.bindService. If the bind is
 * refused, the callback's onFailure runs at once. Otherwise onServiceConnected converts the binder
 * with parseBinder, calls execute and then unbinds, so each bind call serves one callback
 * invocation.
 */
package app.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServiceBinder<T> {

    /* LOGGER (static) */
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceBinder.class);

    /* Variables (instance) */
    private final Context context;

    @Inject
    public ServiceBinder(Context context) {
        this.context = context;
    }

    protected abstract Intent createIntent();

    protected abstract T parseBinder(IBinder binder);

    public void bind(ServiceCallback<T> callback) {
        Intent intent = createIntent();

        if (!context.bindService(intent, new BoundConnection(callback), Context.BIND_AUTO_CREATE | Context.BIND_ALLOW_ACTIVITY_STARTS)) {
            callback.onFailure();

            LOGGER.error("Failed to bind to service with intent {}", intent);
        }
    }

    private final class BoundConnection implements ServiceConnection {

        /* Variables (instance) */

        private final ServiceCallback<T> callback;

        /* Methods (instance) */
        private BoundConnection(ServiceCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            callback.execute(parseBinder(binder));
            // Unbinding follows execute, so the binding lasts only as long as that call.
            context.unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }
}
