/*
 * Data wipe manager for devices without wipe support: every request throws
 * UnsupportedWipeDataException, so it never returns a result.
 */
package net.quaritor.mobicontrol.appcontrol;

public class NoopApplicationDataWipeManager implements  ApplicationDataWipeManager {


    @Override
    public boolean wipeApplicationData(final String applicationPackage) throws ManagerGenericException {
        throw new UnsupportedWipeDataException("Wipe application data is not supported on this device");
    }

}
