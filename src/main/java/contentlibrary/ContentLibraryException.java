/*
 * Checked exception carrying a message for content library callback and download failures.
 */
package contentlibrary;

public final class ContentLibraryException extends Exception {
    public ContentLibraryException(String message) {
        super(message);
    }
}
