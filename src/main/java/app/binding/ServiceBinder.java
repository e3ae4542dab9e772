package app.binding;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The agent's bindings to services, made through the application context and kept until they are
 * released together (ServiceBindingImpl releases them when the agent is wiped).
 */
@Singleton
public class ServiceBinder {

    private static final Logger LOG = LoggerFactory.getLogger(ServiceBinder.class);

    private final Context context;
    private final List<ServiceConnection> connections = new ArrayList<>();

    @Inject
    public ServiceBinder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized boolean bind(Intent intent, ServiceConnection connection, int flags) {
        boolean bound = context.bindService(intent, connection, flags);
        if (bound) {
            connections.add(connection);
        } else {
            LOG.warn("Failed to bind to service with intent {}", intent);
        }
        return bound;
    }

    public synchronized void unbindAll() {
        for (ServiceConnection connection : connections) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                LOG.debug("Service connection was not bound", e);
            }
        }
        connections.clear();
    }

    public synchronized boolean hasBindings() {
        return !connections.isEmpty();
    }
}
