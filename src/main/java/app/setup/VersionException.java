/*
 * Checked exception, built either empty or with a message and a cause.
 */
package app.setup;

public final class VersionException extends Exception {
    public VersionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public VersionException() {
    }
}
