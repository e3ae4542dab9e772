/*
 * Keeps one AdminServiceClient per process, registering the service name with its start action
 * when that client is first created. It hands out the AdminService interface, converting the
 * binder with AdminService.Stub.asInterface.
 */
package soti.admin;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import registry.ServiceRegistry;

import binding.ServiceClient;

import adminservice.AdminService;

public class AdminServiceClient extends ServiceClient<AdminService> {
    private static final String serviceName = "admin-service";
    private static final String startAction = "net.quaritor.mobicontrol.sotiadmin.servicelib.START_ADMIN_SERVICE";

    private static AdminServiceClient instance;

    private AdminServiceClient(Context context) {
        super(context);
        ServiceRegistry.register(serviceName, startAction);
    }

    /**
     * Being synchronized makes concurrent first calls create and register only once. The context
     * from the first call is the one kept, and later contexts are ignored.
     */
    public static synchronized AdminServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new AdminServiceClient(context);
        }
        return instance;
    }

    @Override
    protected AdminService createService(IBinder service) {
        return AdminService.Stub.asInterface(service);
    }

    AdminService getAdminService() throws RemoteException {
        return getService(serviceName);
    }
}
