/*
 * Process-wide client for the SyveTro remote service. getInstance lazily creates one instance
 * under a class lock, and later calls return that instance whatever Context they pass. asInterface
 * turns the bound IBinder into the SyveTroRemote proxy, and getService hands this object to the
 * base class to obtain it.
 */
package syvetro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Type-specific implementation of SyveTroServiceClient.
 * Exposed as singleton.
 */

public final class SyveTroService extends SyveTroServiceClient<SyveTroRemote> {

    @SuppressLint("StaticFieldLeak")
    private static SyveTroService instance;

    private SyveTroService(Context context) {
        super(context, "SotiSyveTroServiceImpl");
    }

    public static synchronized SyveTroService getInstance(Context context) {
        if (instance == null) {
            instance = new SyveTroService(context);
        }
        return instance;
    }

    @Override
    protected SyveTroRemote asInterface(final IBinder binder) {
        return SyveTroRemote.Stub.asInterface(binder);
    }

    public SyveTroRemote getService() throws RemoteException {
        return getServiceInterface(this);
    }

}
