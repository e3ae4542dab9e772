package net.quaritor.mobicontrol.appcontrol;

/**
 * A preference store could not be opened, read or written.
 */
public class PreferenceAccessException extends Exception {

    public PreferenceAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
