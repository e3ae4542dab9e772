package app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.common.base.Optional;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds to a service of a companion app (a plug-in) by its action, in the plug-in's package, and
 * hands out the service's interface once connected. The package is the one the subclass resolves
 * (getServiceInfo), else the default one it names. The interface is kept until the service
 * disconnects; a service that cannot be bound, or does not connect in time, is a RemoteException.
 *
 * @param <T> the service's interface
 */
public abstract class BaseServiceConnector<T> implements ServiceConnection {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseServiceConnector.class);
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    private final Context context;
    private final String serviceAction;
    private final String defaultPackage;
    private volatile T service;
    private CountDownLatch connected;

    protected BaseServiceConnector(final Context context, final String serviceAction, final String defaultPackage) {
        this.context = context;
        this.serviceAction = serviceAction;
        this.defaultPackage = defaultPackage;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * The interface of the service's binder.
     */
    protected abstract T asInterface(IBinder binder);

    /**
     * The package of the app that serves the service, when it is found on the device.
     */
    protected Optional<String> getServiceInfo() {
        return Optional.absent();
    }

    /**
     * The flags the service is bound with.
     */
    protected int getBindFlags() {
        return Context.BIND_AUTO_CREATE;
    }

    /**
     * The service interface of the connector, binding to the service first when it is not bound.
     */
    protected static <T> T getServiceInterface(final BaseServiceConnector<T> connector) throws RemoteException {
        return connector.connect();
    }

    private synchronized T connect() throws RemoteException {
        if (service != null) {
            return service;
        }
        final Intent intent = new Intent(serviceAction).setPackage(getServiceInfo().or(defaultPackage));
        connected = new CountDownLatch(1);
        if (!context.bindService(intent, this, getBindFlags())) {
            LOGGER.debug("{} cannot be bound", intent);
            release();
            throw new RemoteException("Service " + serviceAction + " is not available");
        }
        try {
            connected.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (service == null) {
            release();
            throw new RemoteException("Service " + serviceAction + " did not connect");
        }
        return service;
    }

    private void release() {
        try {
            context.unbindService(this);
        } catch (IllegalArgumentException notBound) {
            LOGGER.debug("{} was not bound", serviceAction);
        }
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        service = asInterface(binder);
        connected.countDown();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        service = null;
    }
}
