package net.quaritor.mobicontrol.appcontrol;

/**
 * Clearing application data or cache is not supported on this device.
 */
public class UnsupportedWipeDataException extends ManagerGenericException {

    public UnsupportedWipeDataException(final String message) {
        super(message);
    }
}
