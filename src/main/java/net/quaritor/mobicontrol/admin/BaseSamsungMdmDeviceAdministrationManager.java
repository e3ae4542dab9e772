package net.quaritor.mobicontrol.admin;

import android.content.ComponentName;

import com.samsung.android.knox.EnterpriseDeviceManager;

/**
 * Base of the Samsung MDM administration managers: they turn on the agent's admin through Samsung's
 * EnterpriseDeviceManager; each version does it in {@link #doEnableAdmin()}.
 */
public abstract class BaseSamsungMdmDeviceAdministrationManager implements MdmDeviceAdministrationManager {

    private final ComponentName adminComponent;
    private final EnterpriseDeviceManager enterpriseDeviceManager;

    protected BaseSamsungMdmDeviceAdministrationManager(final ComponentName adminComponent,
                                                        final EnterpriseDeviceManager enterpriseDeviceManager) {
        this.adminComponent = adminComponent;
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    protected ComponentName getAdminComponent() {
        return adminComponent;
    }

    protected EnterpriseDeviceManager getEnterpriseDeviceManager() {
        return enterpriseDeviceManager;
    }

    @Override
    public void enableAdmin() throws DeviceAdminException {
        doEnableAdmin();
    }

    protected abstract void doEnableAdmin() throws DeviceAdminException;
}
