/*
 * Manager whose enableAdmin returns at once, changing nothing and never throwing.
 */
package net.quaritor.mobicontrol.admin;

public class NoopMdmDeviceAdministrationManager implements MdmDeviceAdministrationManager {

    @Override
    public void enableAdmin() throws DeviceAdminException {
        // do nothing
    }
}
