/*
 * Stub manager whose deactivateAdmin always throws UnsupportedOperationException, whatever package
 * name is passed.
 */
package net.quaritor.mobicontrol.admin;

public final class NoopDisableDeviceAdminManager implements DisableDeviceAdminManager {
    @Override
    public boolean deactivateAdmin(String packageName) {
        throw new UnsupportedOperationException();
    }
}
