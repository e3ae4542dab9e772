package binding;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.common.base.Optional;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.service.BaseServiceConnector;
import registry.ServiceRegistry;

/**
 * Binds the services registered in {@link ServiceRegistry} by name: the service that answers the
 * name's start action, in the package that serves it. A name not registered, or a service that
 * cannot be bound, is a RemoteException.
 *
 * @param <T> the services' interface
 */
public abstract class ServiceClient<T> {
    private final Context context;
    private final Map<String, Connector> connectors = new ConcurrentHashMap<>();

    protected ServiceClient(Context context) {
        this.context = context;
    }

    protected abstract T createService(IBinder service);

    protected T getService(String serviceName) throws RemoteException {
        Connector connector = connectors.get(serviceName);
        if (connector == null) {
            Optional<String> action = ServiceRegistry.getStartAction(serviceName);
            if (!action.isPresent()) {
                throw new RemoteException("Service " + serviceName + " is not registered");
            }
            connector = new Connector(action.get());
            connectors.put(serviceName, connector);
        }
        return connector.service();
    }

    private final class Connector extends BaseServiceConnector<T> {
        private final String action;

        Connector(String action) {
            super(context, action, context.getPackageName());
            this.action = action;
        }

        T service() throws RemoteException {
            return getServiceInterface(this);
        }

        @Override
        protected T asInterface(IBinder binder) {
            return createService(binder);
        }

        @Override
        protected Optional<String> getServiceInfo() {
            ResolveInfo info = context.getPackageManager().resolveService(new Intent(action), 0);
            return info == null || info.serviceInfo == null
                    ? Optional.<String>absent() : Optional.of(info.serviceInfo.packageName);
        }
    }
}
