/*
 * Keeps one process-wide connector to the generic MDM service. It binds through the shared generic
 * connector base using its action name and converts the bound binder into a GenericMdmService
 * through the stub's asInterface. Callers get it with getInstance and then call getService.
 */
package generic.mdm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Generic MDM Service connector
 *
 */
public class GenericMdmServiceConnector extends GenericServiceConnector<GenericMdmService> {

    /** Single instance */
    @SuppressLint("StaticFieldLeak")
    private static GenericMdmServiceConnector instance;

    /** Private constructor */
    private GenericMdmServiceConnector(Context context) {
        super(context, "SotiGenericMdmService");
    }

    /**
     * Returns single instance
     */
    public synchronized static GenericMdmServiceConnector getInstance(Context context) {
        // Only the context from the first call is kept, and later contexts are ignored.
        if (instance == null) {
            instance = new GenericMdmServiceConnector(context);
        }
        return instance;
    }

    @Override
    protected GenericMdmService asInterface(IBinder service) {
        // Within the same process this returns the stub itself; otherwise it returns a proxy
        // around the remote binder.
        return GenericMdmService.GenericMdmServiceStub.asInterface(service);
    }

    /**
     * Get service
     */
    public GenericMdmService getService() throws RemoteException {
        return getServiceInterface(this);
    }
}
