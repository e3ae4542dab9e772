package net.quaritor.mobicontrol.admin;

/**
 * The device administration of an injector that manages no device admin (the direct boot injector):
 * no admin is active, none is activated silently, disabling does nothing and no root is detected.
 */
public class NoopDeviceAdministrationManager implements DeviceAdministrationManager {

    @Override
    public boolean isAdminActive() {
        return false;
    }

    @Override
    public void disableAdmin() {
        // no admin to disable
    }

    @Override
    public boolean shouldActivateSilently() {
        return false;
    }

    @Override
    public boolean isDeviceRooted() {
        return false;
    }
}
