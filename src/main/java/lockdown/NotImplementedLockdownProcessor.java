/*
 * A LockdownController3 that refuses work: every operation throws IllegalStateException with the
 * message "not implemented", except isSingleAppMode, which returns false. The two overloads taking
 * a KeyValueStore ignore it and delegate to their no-argument forms, so they throw too.
 */
package lockdown;

import app.util2.KeyValueStore;

public class NotImplementedLockdownProcessor implements LockdownController3 {
    private static final String NOT_IMPLEMENTED_MESSAGE = "not implemented";

    @Override
    public void applyProfile(final KioskProfile profile) {
        throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
    }

    @Override
    public void apply() {
        throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
    }

    @Override
    public void applyWithReporting() {
        throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
    }

    @Override
    public void handleRequest(final KeyValueStore arguments) {
        throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
    }

    /**
     * Throws instead of answering, so a caller cannot learn the lock state from this
     * implementation.
     */
    @Override
    public boolean isLocked() {
        throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
    }

    @Override
    public void enterLockdown() {
        throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
    }

    /**
     * The only method that returns normally, so single-app checks against this processor report
     * false.
     */
    @Override
    public boolean isSingleAppMode() {
        return false;
    }

    @Override
    public void refreshLockdown() {
        throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
    }

    @Override
    public void exitLockdown() {
        throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
    }

    @Override
    public void rollback() {
        throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
    }

    @Override
    public void sendPendingInstallationStatus() {
        throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
    }

    @Override
    public void wipe() {
        throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
    }

    @Override
    public void wipeWithReporting() {
        throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
    }


    /**
     * The arguments are dropped; the no-argument call throws the same IllegalStateException.
     */
    @Override
    public void applyWithReporting(KeyValueStore arguments) {
        applyWithReporting();
    }

    /**
     * The arguments are dropped, so this throws just like wipeWithReporting().
     */
    @Override
    public void wipeWithReporting(final KeyValueStore arguments) {
        wipeWithReporting();
    }

}
