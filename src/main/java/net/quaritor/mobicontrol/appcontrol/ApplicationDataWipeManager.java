package net.quaritor.mobicontrol.appcontrol;

/**
 * Clears the data of applications.
 */
public interface ApplicationDataWipeManager {

    /**
     * @return true when the data was cleared
     * @throws ManagerGenericException when the platform can't clear it; {@link UnsupportedWipeDataException}
     *                                 where this device has no way to do it
     */
    boolean wipeApplicationData(String packageName) throws ManagerGenericException;
}
