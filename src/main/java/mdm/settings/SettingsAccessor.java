/*
 * Gives read and write access to global, secure and system settings by forwarding each call to the
 * remote interface that SyveTroService supplies. Reads return the remote value and writes return
 * the remote boolean, with no caching or checks of their own.
 */
package mdm.settings;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import syvetro.SyveTroService;

import common.AppOpsException;

/**
 * Wraps the remote settings calls of SyveTroService. Every RemoteException is logged and
 * rethrown as AppOpsException, so callers handle one checked type and never get a silent fallback
 * value.
 */
public class SettingsAccessor {
    /**
     * Looked up once in the constructor; each method calls getService again at call time instead
     * of keeping the remote interface.
     */
    private final SyveTroService service;

    public SettingsAccessor(Context context) {

        service = SyveTroService.getInstance(context);
    }

    /**
     * defaultValue goes to the remote read unchanged instead of being applied here, so a transport
     * failure throws AppOpsException rather than yielding the default.
     */
    public int readGlobalSettingInt2(String key, int defaultValue) throws AppOpsException {
        try {
            return service.getService().readGlobalSettingInt(key, defaultValue);
        } catch (RemoteException e) {
            // Both global reads log under the same readGlobalSetting tag, so the log alone does
            // not show whether the int or the string read failed.
            Log.w("example-agent", String.format("[%s][readGlobalSetting] Err: %s", getClass(), e));
            throw new AppOpsException(e);
        }
    }

    /**
     * Takes no default, unlike the int read; the remote result is returned as it comes.
     */
    public String readGlobalSettingString2(String key) throws AppOpsException {
        try {
            return service.getService().readGlobalSettingString(key);
        } catch (RemoteException e) {
            Log.w("example-agent", String.format("[%s][readGlobalSetting] Err: %s", getClass(), e));
            throw new AppOpsException(e);
        }
    }

    public String readSecureSetting(String key) throws AppOpsException {
        try {
            return service.getService().readSecureSetting(key);
        } catch (RemoteException e) {
            Log.w("example-agent", String.format("[%s][readSecureSetting] Err: %s", getClass(), e));
            throw new AppOpsException(e);
        }
    }

    public String readSystemSetting(String key) throws AppOpsException {
        try {
            return service.getService().readSystemSetting(key);
        } catch (RemoteException e) {
            Log.w("example-agent", String.format("[%s][readSystemSetting] Err: %s", getClass(), e));
            throw new AppOpsException(e);
        }
    }

    /**
     * A false result from the remote write is passed back, not turned into an exception, so
     * callers must check the boolean as well as catch AppOpsException.
     */
    public boolean writeGlobalSetting2(String key, String value) throws AppOpsException {
        try {
            return service.getService().writeGlobalSetting(key, value);
        } catch (RemoteException e) {
            Log.w("example-agent", String.format("[%s][writeGlobalSetting] Err: %s", getClass(), e));
            throw new AppOpsException(e);
        }
    }

    /**
     * Same contract as writeGlobalSetting2, against the secure table.
     */
    public boolean writeSecureSetting2(String key, String value) throws AppOpsException {
        try {
            return service.getService().writeSecureSetting(key, value);
        } catch (RemoteException e) {
            Log.w("example-agent", String.format("[%s][writeSecureSetting] Err: %s", getClass(), e));
            throw new AppOpsException(e);
        }
    }

    /**
     * Same contract as writeGlobalSetting2, against the system table.
     */
    public boolean writeSystemSetting2(String key, String value) throws AppOpsException {
        try {
            return service.getService().writeSystemSetting(key, value);
        } catch (RemoteException e) {
            Log.w("example-agent", String.format("[%s][writeSystemSetting] Err: %s", getClass(), e));
            throw new AppOpsException(e);
        }
    }
}
