package app.remoteservice;

import android.os.RemoteException;

/**
 * The remote service that keeps the device's safe mode flag (written from its one caller,
 * {@code app.safemode.SafeModeControllerImpl}: each call may fail with a RemoteException).
 */
public interface SafeModeService {
    void setSafeModeEnabled(boolean enabled) throws RemoteException;

    boolean isSafeModeEnabled() throws RemoteException;
}
