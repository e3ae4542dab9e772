/*
 * Reads the Motorola MX version over a bound service. ServiceConnector, built from the given
 * Context and TimeOutFactory, handles the connection and calls getFromBinder to turn the binder
 * into the AIDL interface, which getMxVersion then queries. The class has the same getMxVersion
 * shape as the MxVersionSource classes but does not declare that interface.
 */
package app.policy;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.motorolasolutions.emdk.proxyframework.ISystemInformationReporting;

import app.control.ServiceConnector;
import app.util2.TimeOutFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotorolaVersionProvider extends ServiceConnector<ISystemInformationReporting> {

    private static final Logger log = LoggerFactory.getLogger(MotorolaVersionProvider.class);

    @Inject
    public MotorolaVersionProvider(Context context, TimeOutFactory timeOutFactory) {
        super(context, timeOutFactory);
    }

    @Override
    protected ISystemInformationReporting getFromBinder(IBinder service) {
        return ISystemInformationReporting.Stub.asInterface(service);
    }

    public Optional<String> getMxVersion() {
        try {
            // A RemoteException from the call is logged and gives absent; a null info string also
            // gives absent through fromNullable.
            String info = getService(ISystemInformationReporting.class).getMXVersionInfo();
            log.debug("Motorola MX Version is {}", info);
            return Optional.fromNullable(info);
        } catch (RemoteException e) {
            log.error("Cannot get MX Version Info", e);
            return Optional.absent();
        }
    }
}
