/*
 * Migration failure type extending MobiControlException, built from a message alone or from a
 * message and its cause.
 */
package app.migration;

import net.quaritor.mobicontrol.MobiControlException;

@SuppressWarnings("WeakerAccess")
public class MigrationException extends MobiControlException {

    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(String message, Throwable e) {
        super(message, e);
    }
}
