/*
 * Manages the device's persistent-app list through Huawei's DeviceApplicationManager, passing the
 * injected admin component on every call. Each method is a thin pass-through. A SecurityException
 * from the manager is rewrapped as PersistentAppException so callers handle one checked type, and
 * any other runtime exception propagates unchanged.
 */
package app.persistence;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.huawei.android.app.admin.DeviceApplicationManager;

import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;

public class HuaweiPersistentAppService implements PersistentAppService {
    private final ComponentName adminComponent;
    private final DeviceApplicationManager deviceAppManager;


    @Inject
    public HuaweiPersistentAppService(@Admin ComponentName adminComponent, DeviceApplicationManager deviceAppManager) {
        this.adminComponent = adminComponent;
        this.deviceAppManager = deviceAppManager;
    }

    @Override
    public List<String> getPersistentApps() throws PersistentAppException {
        try {
            // The manager's list is returned as is, without a copy made here.
            return deviceAppManager.getPersistentApp(adminComponent);
        } catch (SecurityException ex) {
            throw new PersistentAppException(ex);
        }
    }

    @Override
    public void addPersistentApps(List<String> persistentApps) throws PersistentAppException {
        try {
            deviceAppManager.addPersistentApp(adminComponent, persistentApps);
        } catch (SecurityException ex) {
            throw new PersistentAppException(ex);
        }
    }

    @Override
    public void removePersistentApps(List<String> persistentApps) throws PersistentAppException {
        try {
            deviceAppManager.removePersistentApp(adminComponent, persistentApps);
        } catch (SecurityException ex) {
            throw new PersistentAppException(ex);
        }
    }
}
