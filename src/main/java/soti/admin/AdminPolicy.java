/*
 * Enables, disables and queries an admin setting through the remote AdminService obtained from the
 * shared AdminServiceClient. Each call fetches the service and invokes it. On a RemoteException it
 * logs under a fixed tag and rethrows the exception wrapped in AdminPolicyException, so callers
 * handle only that one checked type.
 */
package soti.admin;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.inject.Inject;

import exceptions.AdminPolicyException;

public class AdminPolicy {
    private final AdminServiceClient adminService;

    @Inject
    public AdminPolicy(Context context) {
        // getInstance returns a single client per process, so every AdminPolicy shares the same
        // client instance.
        adminService = AdminServiceClient.getInstance(context);
    }

    public void disableAdmin() throws AdminPolicyException {
        try {
            adminService.getAdminService().setEnabled(false);
        } catch (RemoteException e) {
            Log.e("example-lg-service", String.format("[SotiAdminPolicy][disableAdmin] Err: %s", e));
            throw new AdminPolicyException(e);
        }
    }

    public void enableAdmin() throws AdminPolicyException {
        try {
            adminService.getAdminService().setEnabled(true);
        } catch (RemoteException e) {
            Log.e("example-lg-service", String.format("[SotiAdminPolicy][enableAdmin] Err: %s", e));
            throw new AdminPolicyException(e);
        }
    }
    public boolean isAdminEnabled() throws AdminPolicyException {
        try {
            return adminService.getAdminService().isEnabled();
        } catch (RemoteException e) {
            Log.e("example-lg-service", String.format("[SotiAdminPolicy][isAdminEnabled] Err: %s", e));
            throw new AdminPolicyException(e);
        }
    }

}
