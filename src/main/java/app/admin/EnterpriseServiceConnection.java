/*
 * Provides one shared binding helper for the main enterprise service on the same base class as the
 * other connection helpers. It supplies only the binder-to-interface conversion and a getter, and
 * the base class handles binding and lookup.
 */
package app.admin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

public final class EnterpriseServiceConnection extends EnterpriseSettingBase<EnterpriseService> {

    @SuppressLint("StaticFieldLeak")
    private static EnterpriseServiceConnection instance;

    /**
     * Lazy and synchronized; only the Context from the first call is used, and later ones are
     * ignored.
     */
    public static synchronized EnterpriseServiceConnection getInstance(Context ctx) {

        if(instance == null)
            instance = new EnterpriseServiceConnection(ctx);

        return instance;
    }

    private EnterpriseServiceConnection(Context context) {
        super(context, "SotiEnterpriseService");
    }

    @Override
    protected EnterpriseService asInterface(IBinder iBinder) {
        return EnterpriseService.Stub.asInterface(iBinder);
    }

    public EnterpriseService getService() throws RemoteException {
        return getServiceInterface(this);
    }
}
