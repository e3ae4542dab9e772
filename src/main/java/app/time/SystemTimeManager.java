package app.time;

import android.content.Context;
import android.os.RemoteException;

import app.exceptions2.ConnectionException;
import syvetro.SyveTroService;

/**
 * The device's clock and time zone through the Android Plus plug-in's service (written: the plug-in
 * time sync module binds it, its time sync manager calls it). A failed remote call is a
 * ConnectionException.
 */
public class SystemTimeManager {
    private final SyveTroService service;

    public SystemTimeManager(Context context) {
        service = SyveTroService.getInstance(context);
    }

    public void setSystemTime(long time) throws ConnectionException {
        try {
            service.getService().setSystemTime(time);
        } catch (RemoteException e) {
            throw new ConnectionException(e);
        }
    }

    public void setSystemTimeZone(String timeZoneId) throws ConnectionException {
        try {
            service.getService().setSystemTimeZone(timeZoneId);
        } catch (RemoteException e) {
            throw new ConnectionException(e);
        }
    }
}
