/*
 * Caches a single bound service and binds to it synchronously on demand. getService returns the
 * cached instance or calls bindService. bindService unbinds any earlier binding, binds with this
 * object as the connection, and blocks on a TimeOut until onServiceConnected stores the converted
 * binder and signals it. If nothing arrived, the caller gets a RemoteException. The bound flag
 * records whether an unbindService call is owed, and releaseService, getFreshService and the
 * pre-shutdown message all clear the cache and drop the binding.
 */
package app.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import app.util2.TimeOutFactory;

import com.google.inject.Inject;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public abstract class ServiceConnector<T> implements ServiceConnection {

    /* LOGGER (static) */
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceConnector.class);

    /* Variables (instance) */
    private final Context context;
    /**
     * Atomic because onServiceConnected and onServiceDisconnected write it without taking the
     * object's lock, while getService reads it under that lock.
     */
    private final AtomicReference<T> service;
    private final TimeOutFactory timeOutFactory;

    /**
     * Replaced on every bind, and onServiceConnected signals whichever TimeOut is current.
     */
    private TimeOutFactory.TimeOut binderTimeOut;
    private boolean bound;

    @Inject
    public ServiceConnector(Context context, TimeOutFactory timeOutFactory) {
        this.context = context;
        this.timeOutFactory = timeOutFactory;
        this.service = new AtomicReference<>();
    }

    protected abstract T getFromBinder(IBinder binder);

    private T bindService(Intent intent) {
        // A disconnect clears service but leaves bound true, so a rebind first releases that stale
        // binding here.
        if (bound) {
            bound = false;
            context.unbindService(this);
        }
        binderTimeOut = timeOutFactory.create(10000L);

        boolean binderResult = context.bindService(intent, this, Context.BIND_AUTO_CREATE | Context.BIND_ALLOW_ACTIVITY_STARTS);
        bound = binderResult;
        LOGGER.debug("Bind result: {}", binderResult);

        // A refused bind skips the wait and returns straight away.
        if (binderResult) {
            try {
                binderTimeOut.await();
            } catch (InterruptedException e) {
                LOGGER.error("Interrupted!", e);
                // Restores the interrupt flag and falls through, returning whatever service holds
                // at that moment.
                Thread.currentThread().interrupt();
            }
        }

        return service.get();
    }

    protected synchronized T getFreshService(Intent intent) throws RemoteException {
        releaseService();
        return getService(intent);
    }

    protected T getService(Class<T> cls) throws RemoteException {
        return getService(cls.getName());
    }

    /**
     * Clearing the cache before unbinding forces the next getService to bind anew.
     */
    protected synchronized void releaseService() {
        service.set(null);

        if (bound) {
            bound = false;
            context.unbindService(this);
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.pre_shutdown"))
    public void onAgentShutdown() {
        releaseService();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        service.set(getFromBinder(binder));
        binderTimeOut.signal();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        service.set(null);
    }

    protected T getService(String serviceName) throws RemoteException {
        return getService(new Intent(serviceName));
    }

    protected synchronized T getService(Intent intent) throws RemoteException {
        T existingService = service.get();

        if (existingService != null) {
            return existingService;
        }

        T newService = bindService(intent);

        if (newService == null) {
            throw new RemoteException();
        }

        return newService;
    }
}
