/*
 * Switches the LG service's admin state on or off and reads it back through the remote service
 * interface. Each call logs a RemoteException under one tag and rethrows it wrapped in
 * WrappedException, so the caller learns of a failed change only from that exception.
 */
package lg.policy;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.inject.Inject;

import lg.service.LgService;

import errors3.WrappedException;

public class LgAdminPolicy {
    private final LgService lgService;

    @Inject
    public LgAdminPolicy(Context context) {
        lgService = LgService.getInstance(context);
    }

    public void disableAdmin() throws WrappedException {
        try {
            // Enable and disable share one remote setter that takes a boolean.
            lgService.getService().setAdminEnabled(false);
        } catch (RemoteException e) {
            Log.e("example-lg-service", String.format("[LgAdminPolicy][disableAdmin] Err: %s", e));
            throw new WrappedException(e);
        }
    }

    public void enableAdmin() throws WrappedException {
        try {
            lgService.getService().setAdminEnabled(true);
        } catch (RemoteException e) {
            Log.e("example-lg-service", String.format("[LgAdminPolicy][enableAdmin] Err: %s", e));
            throw new WrappedException(e);
        }
    }

    public boolean isAdminEnabled() throws WrappedException {
        try {
            return lgService.getService().isAdminEnabled();
        } catch (RemoteException e) {
            Log.e("example-lg-service", String.format("[LgAdminPolicy][isAdminEnabled] Err: %s", e));
            throw new WrappedException(e);
        }
    }
}
